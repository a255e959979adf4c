/*
 * Deletes the auth token entry from the default shared preferences when one is stored.
 */
package com.db.pbc.phototan.db.session;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class AuthTokenCleaner {
    private static final String PREF_AUTH_TOKEN = "pref_auth_token";

    public static void clearAuthToken(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The contains check avoids an editor round when there is nothing to remove. apply() then
        // persists the removal asynchronously.
        if (prefs.contains(PREF_AUTH_TOKEN)) {
            prefs.edit().remove(PREF_AUTH_TOKEN).apply();
        }
    }
}
