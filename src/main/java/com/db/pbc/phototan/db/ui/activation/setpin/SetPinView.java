/*
 * Callbacks the presenter uses to drive the set-PIN screen: field errors and focus, the set
 * button, the keyboard, the biometrics dialogs and finishing the flow. SetPinFragment implements
 * all of them.
 */
package com.db.pbc.phototan.db.ui.activation.setpin;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface SetPinView extends ScreenView {

    void showTryAgainBiometricsDialog();

    void finishSetPin();

    void clearPins();

    void disableSetButton();

    void showEnableBiometricsDialog();

    void showPinSimpleError();

    void showPinNotIdenticalError();

    void enableSetButton();

    void hideKeyboard();

    void focusEnterPin();

    void clearEnterPinError();

    void showActivationSuccessDialog();

    void focusRepeatPin();

    void clearRepeatPinError();

    void showActivationErrorDialog();

    void showPinShortError();

    void dismissDialogs();

}
