/*
 * Screen actions SettingsPresenterImpl calls on the settings activity, adding fragment navigation
 * and fingerprint switch control to AuthView.
 */
package com.db.pbc.phototan.db.activities.settings;

import com.db.pbc.phototan.db.auth.settings.AuthView;

public interface SettingsView extends AuthView {
    void showSettings();

    void showSecuritySettings();

    void startSecondActivation();

    void showTokenList();

    void setFingerprintVisible(boolean visible);

    void setFingerprintChecked(boolean checked);
}
