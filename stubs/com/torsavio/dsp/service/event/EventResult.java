// Stand-in for the result part of the DSP event service's Event (the maker's library, not served by
// any registry): 0 for success, else a failure code, with the data and extras of the outcome.
package com.torsavio.dsp.service.event;

import java.util.Hashtable;

public class EventResult {
    private int fOperationResult;
    private Object fData;
    private final Hashtable fExtras = new Hashtable();

    public int getOperationResult() {
        return fOperationResult;
    }

    public void setOperationResult(int operationResult, Object data) {
        fOperationResult = operationResult;
        fData = data;
    }

    public Object getData() {
        return fData;
    }

    public Hashtable getExtras() {
        return fExtras;
    }
}
