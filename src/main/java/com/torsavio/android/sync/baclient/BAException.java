/*
 * Checked Android exception that carries a numeric error code, a message and an OperationResult.
 * The code is 0 unless a constructor or setErrorCode supplies one, and the OperationResult is set
 * only by the three-argument constructor. The constructor that wraps another exception leaves
 * errorMessage null. setErrorMessage changes only this field, not what getMessage returns.
 */
package com.torsavio.android.sync.baclient;

import android.util.AndroidException;

import com.torsavio.android.sync.rpc.OperationResult;

public class BAException extends AndroidException {

	private static final long serialVersionUID = 1L;

	private int errorCode = 0;
	private String errorMessage;

	/**
	 * operationResult is non-null only if it was passed to the constructor. Else, it is null.
	 */
	private OperationResult operationResult = null;
	
	public BAException(final Exception e) {
		super(e);
	}
	
	public BAException(final String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}
	
	public BAException(final String errorMessage, final int errorCode) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public BAException (final String errorMessage, final int errorCode, final OperationResult operationResult) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.operationResult = operationResult;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int statusCode) {
		this.errorCode = statusCode;
	}
	
	public OperationResult getOperationResult() {
		return operationResult;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
