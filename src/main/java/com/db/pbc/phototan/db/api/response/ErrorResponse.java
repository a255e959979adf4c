/*
 * Error body shape that TransactionClient parses with Gson to read the error code.
 */
package com.db.pbc.phototan.db.api.response;

public class ErrorResponse {
	private double serverTime;
	private int errorCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}
}
