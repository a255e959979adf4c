/*
 * Callbacks SettingsActivity forwards from its fragments and lifecycle; onCreate is sent only on a
 * fresh start, never after recreation.
 */
package com.db.pbc.phototan.db.activities.settings;

import com.db.pbc.phototan.db.auth.settings.AuthSettingsPresenter;

public interface SettingsPresenter extends AuthSettingsPresenter {
    void onCreate();

    void onScreenResumed();

    void onSecurityRequested();

    void onFingerprintChanged(boolean checked);

    void onPinChangeButtonClicked();

    void onTokensEmpty();

    void onFinishRequested();

    void onActivationsRequested();

    void onActivateRequested();
}
