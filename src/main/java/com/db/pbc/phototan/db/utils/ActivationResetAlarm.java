package com.db.pbc.phototan.db.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Handles activation reset alarm cancellation.
 */
public final class ActivationResetAlarm {

    /**
     * request code for the pending intent to trigger activation reset alarm
     */
    private static final int RESET_ACTIVATION_REQUEST_CODE = 1;

    /**
     * Prepares the {@link Intent} that will trigger the {@link AlarmBroadcastReceiver} to reset the activation.
     *
     * @param context the application context
     * @return the reset action intent
     */
    private static Intent createResetIntent(Context context) {
        Intent resetIntent = new Intent(context, AlarmBroadcastReceiver.class);
        resetIntent.setAction(AlarmBroadcastReceiver.ACTIVATION_RESET_ACTION);
        return resetIntent;
    }

    /**
     * Prepares the {@link PendingIntent} that will wrap the {@link Intent} used to start the
     * {@link AlarmBroadcastReceiver}.
     *
     * @param context     the application context
     * @param resetIntent the specifically crafted reset {@link Intent}
     * @return the {@link PendingIntent} to be used with a {@link AlarmManager}
     */
    private static PendingIntent createResetPendingIntent(Context context, Intent resetIntent) {
        // Request code 1, this intent and FLAG_UPDATE_CURRENT must match how the alarm was
        // scheduled, or cancel will not find it.
        return PendingIntent.getBroadcast(context, RESET_ACTIVATION_REQUEST_CODE, resetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels the activation reset alarm.
     *
     * @param context the application context
     */
    public static void cancelResetAlarm(Context context) {
        Intent resetIntent = createResetIntent(context);
        // An equal pending intent is rebuilt because AlarmManager matches alarms by intent
        // equality, not by instance.
        PendingIntent pendingIntent = createResetPendingIntent(context, resetIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service there is nothing to cancel, so the call is a no-op.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
