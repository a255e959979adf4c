/*
 * Unchecked exception that carries only an integer error code; its message stays null.
 */
package com.db.pbc.phototan.db.error;

public class ErrorCodeException extends RuntimeException {
    private final int errorCode;

    public ErrorCodeException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
