/*
 * Checked exception that carries only an integer error code and no message.
 */
package app.tlv;

public final class OtpException extends Exception {
	private int errorCode;

	public OtpException(int aErrorCode) {
		errorCode = aErrorCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
