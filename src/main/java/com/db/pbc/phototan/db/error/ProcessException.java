/*
 * Unchecked exception with no message or cause; callers can tell it apart only by its type.
 */
package com.db.pbc.phototan.db.error;

public class ProcessException extends RuntimeException {

    public ProcessException() {
        super();
    }
}
