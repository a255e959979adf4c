/*
 * Unchecked exception with no message or cause; callers can tell it apart only by its type.
 */
package com.db.pbc.phototan.db.error;

public class ApplicationException extends RuntimeException {
    public ApplicationException() {
        super();
    }
}
