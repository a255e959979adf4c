/*
 * Removes all notifications this app has posted, looking up the notification service from the
 * context given at construction.
 */
package com.db.pbc.phototan.db.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationCanceller {

    private final Context context;

    public NotificationCanceller(Context context) {
        this.context = context;
    }

    public void cancelAll2() {
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
