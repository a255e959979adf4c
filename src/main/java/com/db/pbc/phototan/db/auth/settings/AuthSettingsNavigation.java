/*
 * Screen and dialog transitions of the PIN-change and auth-settings flow, which BaseAuthActivity
 * implements through AuthView.
 */
package com.db.pbc.phototan.db.auth.settings;

public interface AuthSettingsNavigation {

    void showChangePinScreen();

    void showChangePinDialog();

    void showAuthSettingsScreen();

    void showAuthSettingsFragmentAdd();

    void showChangePinLoading();

    void showChangePinNoInternet();

    void dismissChangePinLoading();

    void showSettingsFragment();

    void replaceWithAuthSettings();
}
