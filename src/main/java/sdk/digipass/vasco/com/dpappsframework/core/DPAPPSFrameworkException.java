/*
 * Checked exception that carries a framework error code. Its message formats that code, a cause
 * code and the cause's message.
 */
package sdk.digipass.vasco.com.dpappsframework.core;

public class DPAPPSFrameworkException extends Exception {
    private int errorCode;
    private int causeErrorCode = 0;
    private String causeErrorMessage = "";

    public DPAPPSFrameworkException(int errorCode) {
        // A new Throwable is passed as the cause so that getMessage can call
        // getCause().getMessage() directly.
        this(errorCode, new Throwable());
    }

    public DPAPPSFrameworkException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public Throwable getCause() {
        return super.getCause();
    }

    @Override
    public String getMessage() {
        // A cause without a message, such as the one from the one-argument constructor, takes the
        // else branch, so only the two codes are formatted.
        if (this.getCause().getMessage() != null) {
            return String.format(XStrings.getErrorCodeThrowableFormat(), this.errorCode, this.causeErrorCode, this.getCause().getMessage());
        } else {
            return String.format(XStrings.getErrorCodeFormat(), this.errorCode, this.causeErrorCode);
        }
    }
}
