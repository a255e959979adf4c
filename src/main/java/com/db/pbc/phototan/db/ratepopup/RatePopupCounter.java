/*
 * Counts calls to shouldShowRatePopup in the default SharedPreferences and answers true on the
 * fifth call since the stored version string last differed from APP_VERSION.
 */
package com.db.pbc.phototan.db.ratepopup;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class RatePopupCounter {

    private static final String RATE_POPUP_COUNTER = "rate_popup_counter";
    private static final String RATE_POPUP_COUNTER_PREF_VERSION = "rate_popup_counter_pref_version";
    private static final int SHOW_POPUP_COUNTER_LIMIT = 5;

    private static final String APP_VERSION = "3.2.0";

    private final SharedPreferences sharedPreferences;
    private int counter;

    public RatePopupCounter(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // counter mirrors the stored count from construction onward, and later increments start
        // from this field.
        counter = loadCounter();

    }

    private void resetCounter() {
        counter = 0;
    }

    private int loadCounter() {
        return sharedPreferences.getInt(RATE_POPUP_COUNTER, 0);
    }

    private String loadStoredVersion() {
        return sharedPreferences.getString(RATE_POPUP_COUNTER_PREF_VERSION, "");
    }

    private void incrementCounter() {
        sharedPreferences.edit().putInt(RATE_POPUP_COUNTER, ++counter).apply();
    }

    private void saveVersion() {
        sharedPreferences.edit().putString(RATE_POPUP_COUNTER_PREF_VERSION, APP_VERSION).apply();
    }

    private boolean isVersionChanged() {
        return !loadStoredVersion().equals(APP_VERSION);
    }

    public boolean shouldShowRatePopup() {

        if (isVersionChanged()) {
            saveVersion();
            // Only the field is zeroed; the incrementCounter call that follows writes 1 over the
            // old stored count.
            resetCounter();
        }
        incrementCounter();
        // Only equality triggers: the calls that bring the count to 1 through 4, and 6 onward,
        // return false, so the popup is offered once per version.
        return loadCounter() == SHOW_POPUP_COUNTER_LIMIT;
    }
}
