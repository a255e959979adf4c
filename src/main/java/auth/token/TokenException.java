/*
 * Checked exception with an integer error code for token generation. The one-argument constructor
 * still attaches a new empty Throwable as the cause.
 */
package auth.token;

/**
 *  Token generation exception.
 *
 */
public class TokenException extends Exception
{
    private int errorCode;

    public TokenException(int errorCode) {
        this(errorCode, new Throwable());
    }

    public TokenException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
