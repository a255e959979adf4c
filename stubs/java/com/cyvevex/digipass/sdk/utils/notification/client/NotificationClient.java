/*
 * Stand-in for the vendor push client (served by no registry) that registers the app for push
 * notifications and hands back the push identifier of this install. It calls no host: the
 * identifier is a random one made on first use and kept in the app's preferences, so it stays the
 * same for this install.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class NotificationClient {

    private static final String PREFERENCES = "com.cyvevex.digipass.sdk.utils.notification.client";
    private static final String KEY_NOTIFICATION_ID = "notification_id";

    private NotificationClient() {
    }

    public static void register(Context context, RegistrationListener listener) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String notificationId = preferences.getString(KEY_NOTIFICATION_ID, null);
        if (notificationId == null) {
            notificationId = UUID.randomUUID().toString();
            if (!preferences.edit().putString(KEY_NOTIFICATION_ID, notificationId).commit()) {
                listener.onRegistrationFailed(
                        new NotificationClientException("The push identifier could not be stored"));
                return;
            }
        }
        listener.onRegistered(notificationId);
    }

    public interface RegistrationListener {

        void onRegistered(String notificationId);

        void onRegistrationFailed(NotificationClientException error);
    }
}
