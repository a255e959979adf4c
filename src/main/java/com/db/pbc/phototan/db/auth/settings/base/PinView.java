/*
 * Actions a PIN presenter asks of its screen: fragments, dialogs, keyboard and entry clearing;
 * PinActivity implements them all.
 */
package com.db.pbc.phototan.db.auth.settings.base;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface PinView extends ScreenView {
    void showPinError();
    void showPinConfirmError();
    void showCheckPinFragment(boolean isCorrection);
    void showChangePinFirstStep();
    void clearPinFragments();
    void hidePinProgress();
    void showForgotPinDialog();
    void showWeakPasswordDialog();
    void removeCheckPinFragments();
    void showPinResetDialog();
    void setFingerprintEnabled(Boolean flag);
    void showCheckPinError(int i);
}
