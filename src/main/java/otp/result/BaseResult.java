/*
 * Base of all result types: an integer status code plus an optional cause, both fixed at
 * construction.
 */
package otp.result;

public class BaseResult {
	private int code;
	private Throwable cause;

	public BaseResult(int aCode) {
		code = aCode;
	}

	public BaseResult(int aCode, Throwable aCause) {
		code = aCode;
		cause = aCause;
	}

	public Throwable getCause() {
		return cause;
	}

	public int getCode() {
		return code;
	}
}
