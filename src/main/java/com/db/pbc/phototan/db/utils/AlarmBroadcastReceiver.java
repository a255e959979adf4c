/*
 * Broadcast receiver that, on the activation-reset action, closes the Digipass session and then
 * clears stored activations. A null intent, a null action or any other action is ignored, and a
 * framework failure is reported instead of thrown.
 */
package com.db.pbc.phototan.db.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.db.pbc.phototan.db.activation.ActivationStorageManager;
import com.db.pbc.phototan.db.provider.activation.DigipassSessionProvider;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * Broadcast receiver for handling activation reset action.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    // action broadcasted for activation reset
    public final static String ACTIVATION_RESET_ACTION = "com.db.pbc.phototan.db.intent.action.ACTIVATION_RESET_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        // reset the activation and clear the sessions
        if (intent.getAction().equals(ACTIVATION_RESET_ACTION)) {
            // Both steps share one try, so if close throws, clear is skipped and the stored
            // activations stay.
            try {
                DigipassSessionProvider.create()
                        .close();
                ActivationStorageManager.getInstance()
                        .clear();
            } catch (DPAPPSFrameworkException e) {
                ExceptionReporter.reportException(e);
            }
        }
    }
}
