/*
 * Unchecked exception with no fields or constructors of its own; only its type carries meaning.
 */
package com.db.pbc.phototan.db.error.login;

public class UnhandledLoginException extends RuntimeException {
}
