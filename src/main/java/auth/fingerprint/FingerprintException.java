/*
 * Checked exception that carries an integer error code for the fingerprint API and can optionally
 * wrap the exception that caused it.
 */
package auth.fingerprint;

public class FingerprintException extends Exception
{
    private int errorCode;

    public FingerprintException(int errorCode) {
        this(errorCode, null);
    }

    public FingerprintException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

}
