/*
 * OK-only popup that shows the important-notice title with the change-PIN no-internet message;
 * ErrorPopupDialog builds it and handles dismissal.
 */
package com.db.pbc.phototan.db.ui.error.popup;

import com.db.pbc.phototan.db.R;

public class ChangePinNoInternetDialog extends ErrorPopupDialog {
    public static ChangePinNoInternetDialog newInstance() {
        return new ChangePinNoInternetDialog();
    }

    @Override
    protected int getMessageRes() {
        return R.string.error_no_internet_change_pin;
    }

    @Override
    protected int getTitleRes() {
        return R.string.error_header_important_notice;
    }
}
