package app.securestore;

/**
 *  Secure store exception.
 *
 */
public class BindingException extends Exception
{
    /**
     * Error code chosen by the thrower; negative values in the -4300 range in this package.
     */
    private int errorCode;

    public BindingException(int errorCode) {
        this(errorCode, new Throwable());
    }

    public BindingException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
