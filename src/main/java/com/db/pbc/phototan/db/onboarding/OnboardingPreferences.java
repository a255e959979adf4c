/*
 * Records in the app's default SharedPreferences whether onboarding has been shown. One key is
 * written as true and read back with false as the default.
 */
package com.db.pbc.phototan.db.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class OnboardingPreferences {

    private static final String ONBOARDING_SHOWN_KEY = "onboarding_shown";

    private final SharedPreferences sharedPreferences;

    public OnboardingPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setOnboardingShown() {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // isOnboardingShown call right afterwards already returns true.
        sharedPreferences.edit().putBoolean(ONBOARDING_SHOWN_KEY, true).apply();
    }

    public boolean isOnboardingShown() {
        return sharedPreferences.getBoolean(ONBOARDING_SHOWN_KEY, false);
    }
}
