package com.torsavio.android.sync.rpc;

import com.torsavio.android.sync.rpc.IOperation;

interface IOperationObserver {
    void communicating(IOperation opRef);
    void completed(IOperation opRef);
}
