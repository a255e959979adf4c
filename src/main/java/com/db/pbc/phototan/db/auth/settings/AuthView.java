/*
 * Joins the navigation, biometric-dialog and PIN view interfaces into one view contract, adding
 * exits and overlay dismissal.
 */
package com.db.pbc.phototan.db.auth.settings;

import com.db.pbc.phototan.db.auth.settings.base.PinView;

public interface AuthView extends AuthNavigation, AuthSettingsNavigation, BiometricDialogs, PinView {

    void returnToPreviousScreen();

    void openSplashScreen();

    void openHomeScreen();

    void dismissAuthOverlays();
}
