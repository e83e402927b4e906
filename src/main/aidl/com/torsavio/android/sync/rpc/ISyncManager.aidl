package com.torsavio.android.sync.rpc;

import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.ISyncProgressListener;

/** The sync platform service, bound by the action com.torsavio.android.sync.rpc.ISyncManager. */
interface ISyncManager {
    String[] getDataclassStatistics(boolean fetchServerStatistics);
    String doGeneratePIN();
    IOperation doCheckAccount(in Map parameters);
    IOperation doProvision(in Map parameters);
    IOperation doRequestPin(in Map parameters);
    IOperation doChangePin(in Map parameters);
    IOperation doCheckUpdates(in Map parameters);
    IOperation doUpdateApp(in Map parameters);
    IOperation doResetApp(in Map parameters);
    IOperation doApplySettings(in Map parameters);
    IOperation doUndoSettings(in Map parameters);
    IOperation doSynchronize(in Map parameters, ISyncProgressListener listener);
}
