/*
 * Checked exception carrying a numeric error code and an optional cause, which getCause returns
 * from its own field.
 */
package format.error;

public class CodecException extends Exception {
    private int code;
    private Throwable cause;

    public CodecException(int i) {
        this(i, null);
    }

    public CodecException(int i, Throwable th) {
        this.code = i;
        this.cause = th;
    }

    public Throwable getCause() {
        return this.cause;
    }
}
