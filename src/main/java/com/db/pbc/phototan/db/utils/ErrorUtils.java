package com.db.pbc.phototan.db.utils;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.HttpException;

/**
 * Sorts failures of backend calls: a rejected credential (401), an error answer of the backend
 * (500 or 404, as the other screens tell them apart), or a failed connection, which the token
 * interceptor hands on as a 503 of its own.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    public static boolean isInvalidPinError(Throwable throwable) {
        return UiUtils.isUnauthorizedError(throwable);
    }

    public static boolean isBackendError(Throwable throwable) {
        return UiUtils.isServerError(throwable) || UiUtils.isNotFoundError(throwable);
    }

    public static boolean isNetworkError(Throwable throwable) {
        return throwable instanceof IOException || (throwable instanceof HttpException
                && ((HttpException) throwable).code() == HttpURLConnection.HTTP_UNAVAILABLE);
    }
}
