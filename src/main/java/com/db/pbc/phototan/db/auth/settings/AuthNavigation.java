/*
 * Navigation to the PIN-setting screen and its confirmation screen.
 */
package com.db.pbc.phototan.db.auth.settings;

public interface AuthNavigation {

    void showSetPinConfirmation();

    void showSetPinScreen();
}
