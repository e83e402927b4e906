package com.torsavio.android.sync.rpc;

parcelable OperationResult;
