/*
 * Common reply fields; TransactionClient treats any non-zero errorCode as failure.
 */
package com.db.pbc.phototan.db.api.response;

public class BaseResponse {
	private double serverTime;
	private int errorCode;
	private String message;
	private int retCode;

	public int getErrorCode() {
		return errorCode;
	}
}
