package com.db.pbc.phototan.db.utils;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Sorts failures of backend calls: a rejected credential (401), any other HTTP error answer, or a
 * failed connection.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    public static boolean isInvalidPinError(Throwable throwable) {
        return UiUtils.isUnauthorizedError(throwable);
    }

    public static boolean isBackendError(Throwable throwable) {
        return throwable instanceof HttpException;
    }

    public static boolean isNetworkError(Throwable throwable) {
        return throwable instanceof IOException;
    }
}
