/*
 * Logs a throwable and reports it to the monitoring agent, first turning a Digipass framework
 * exception that has a cause into a CodedException carrying the cause's error code.
 */
package com.db.pbc.phototan.db.utils;

import com.db.pbc.phototan.db.error.CodedException;

import app.securestore.BindingException;
import auth.token.TokenException;
import libs.monitoring.agent.runtime.Instrumentation;
import timber.log.Timber;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public final class ExceptionReporter {

    public static void reportException(Throwable exception) {
        Throwable throwable = wrapSdkException(exception);
        // The message comes from the original exception, while the throwable logged and reported
        // is the wrapped one.
        Timber.e(throwable, "Error reported to AppDynamics: %s", exception.getMessage());
        Instrumentation.reportError(throwable, 1);
    }

    private static Throwable wrapSdkException(Throwable exception) {
        if (exception instanceof DPAPPSFrameworkException && exception.getCause() != null) {
            // Stays 0 when the cause is neither a BindingException nor a TokenException; the
            // original exception is passed as the third argument.
            int errorCode = 0;
            Throwable cause = exception.getCause();
            if (cause instanceof BindingException) {
                errorCode = ((BindingException)cause).getErrorCode();
            } else if (cause instanceof TokenException) {
                errorCode = ((TokenException)cause).getErrorCode();
            }
            return new CodedException(cause.toString(), errorCode, exception);
        }
        return exception;
    }
}
