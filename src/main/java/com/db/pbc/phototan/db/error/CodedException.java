/*
 * Checked exception whose message is the given text with a numeric error code appended; the
 * original cause is kept for the stack trace.
 */
package com.db.pbc.phototan.db.error;

import java.util.Locale;

public class CodedException extends Exception {
    public CodedException(String message, int errorCode, Throwable cause) {
        super(formatMessage(message, errorCode), cause);
    }

    /**
     * Static because it runs inside the super() call, before the instance exists; for example,
     * "Load failed" with 7 gives "Load failed (errorCode = 7)".
     */
    private static String formatMessage(String message, int errorCode) {
        return String.format(Locale.getDefault(), "%s (errorCode = %d)", message, errorCode);
    }
}
