/*
 * A checked exception that carries a numeric error code; AbstractHandler puts that code into
 * result 3 of the event.
 */
package com.torsavio.sync.service.common;

/** A platform failure with the error code that the operation's result carries. */
public class SyncplatformServiceException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int fErrorCode;

    public SyncplatformServiceException(int errorCode, String message) {
        super(message);
        fErrorCode = errorCode;
    }

    public int getErrorCode() {
        return fErrorCode;
    }
}
