/*
 * Keeps a single flag in the default shared preferences recording whether the data privacy notice
 * was shown. This class only ever sets the flag to true.
 */
package com.db.pbc.phototan.db.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PrivacyConsentStore {

    private static final String DATA_PRIVACY_SHOWN_KEY = "data_privacy_shown" ;
    private final SharedPreferences sharedPreferences;

    public PrivacyConsentStore(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void markDataPrivacyShown() {
        // apply() writes to disk asynchronously, but reads in this process see the new value at
        // once.
        sharedPreferences.edit().putBoolean(DATA_PRIVACY_SHOWN_KEY, true).apply();
    }

    public boolean isDataPrivacyShown() {
        // Returns false until markDataPrivacyShown has run.
        return sharedPreferences.getBoolean(DATA_PRIVACY_SHOWN_KEY, false);
    }

}
