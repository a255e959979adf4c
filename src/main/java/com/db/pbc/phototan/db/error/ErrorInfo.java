/*
 * Throwable base type for errors that supply a title and a message as string resource ids.
 */
package com.db.pbc.phototan.db.error;

public abstract class ErrorInfo extends RuntimeException {
    public abstract int getTitleResId();
    public abstract int getMessageResId();
}
