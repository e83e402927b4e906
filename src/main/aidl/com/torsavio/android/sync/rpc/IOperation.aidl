package com.torsavio.android.sync.rpc;

import com.torsavio.android.sync.rpc.OperationResult;

/** One platform operation: started, joined for its result, or cancelled. */
interface IOperation {
    void start();
    OperationResult join();
    void cancel();
}
