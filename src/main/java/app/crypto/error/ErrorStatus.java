/*
 * Holds an integer status code and an optional cause, which stays null when built from the code
 * alone.
 */
package app.crypto.error;

public class ErrorStatus {
	public ErrorStatus(int code) {
		this.code = code;
	}

	public ErrorStatus(int code, Throwable cause) {
		this.code = code;
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}


	public int getCode() {
		return code;
	}

	private Throwable cause;
	private int code;
}
