/*
 * Stores three push-related boolean flags in the app's default SharedPreferences, one key each.
 * Writes use apply, and isPushSuggested and isPushRegistered return false for a key that was never
 * written.
 */
package com.db.pbc.phototan.db.push;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PushPreferences {

    private static final String PUSH_ALLOWANCE_SHOWN_KEY = "push_allowance_asked_key";
    private static final String APP_PUSH_SUGGESTED_KEY = "app_push_suggested_key";
    private static final String PUSH_REGISTERED_KEY = "push_registered_key";

    private final SharedPreferences sharedPreferences;

    public PushPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void clearPushSuggested() {
        // Removes the key rather than writing false; isPushSuggested then falls back to its false
        // default.
        sharedPreferences.edit().remove(APP_PUSH_SUGGESTED_KEY).apply();
    }

    public void markPushAllowanceAsked() {
        sharedPreferences.edit().putBoolean(PUSH_ALLOWANCE_SHOWN_KEY, true).apply();
    }

    /**
     * Stores the given value as is, so passing false leaves an explicit false under the key
     * instead of removing it.
     */
    public void setPushRegistered(boolean registered) {
        sharedPreferences.edit().putBoolean(PUSH_REGISTERED_KEY, registered).apply();
    }

    public boolean isPushSuggested() {
        return sharedPreferences.getBoolean(APP_PUSH_SUGGESTED_KEY, false);
    }

    public boolean isPushRegistered() {
        return sharedPreferences.getBoolean(PUSH_REGISTERED_KEY, false);
    }
}
