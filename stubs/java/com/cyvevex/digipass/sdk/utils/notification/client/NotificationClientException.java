/*
 * Stand-in for the vendor push client's error (see NotificationClient): the reason a registration
 * failed.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

public class NotificationClientException extends Exception {

    public NotificationClientException(String message) {
        super(message);
    }
}
