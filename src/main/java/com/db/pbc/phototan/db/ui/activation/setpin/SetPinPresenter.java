/*
 * Operations that SetPinFragment calls on its presenter: PIN field events, submission, and the two
 * outcomes of the biometrics dialogs.
 */
package com.db.pbc.phototan.db.ui.activation.setpin;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface SetPinPresenter extends Presenter {

    void submitPin(String enterPin, String repeatPin);

    void validatePins(String enterPin, String repeatPin);

    void skipBiometrics();

    void cancelBiometrics();

    void onPinFocusChanged(boolean hasFocus, String enterPin);

    void onEnterPinChanged(String enterPin);
}
