/*
 * A checked exception that carries a numeric error code and may carry the underlying cause.
 */
package app.crypto;

public class CryptoException extends Exception {

	public CryptoException(int code) {
		super();
		this.code = code;
	}

	public CryptoException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
	
	private int code;
}
