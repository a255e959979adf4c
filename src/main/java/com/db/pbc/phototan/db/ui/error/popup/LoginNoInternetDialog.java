/*
 * OK-only popup that shows the login no-internet title and message resources; ErrorPopupDialog
 * builds it and handles dismissal.
 */
package com.db.pbc.phototan.db.ui.error.popup;

import com.db.pbc.phototan.db.R;

public class LoginNoInternetDialog extends ErrorPopupDialog {
    public static LoginNoInternetDialog newInstance() {
        return new LoginNoInternetDialog();
    }

    @Override
    protected int getMessageRes() {
        return R.string.login_no_internet_error_message;
    }

    @Override
    protected int getTitleRes() {
        return R.string.login_no_internet_error_title;
    }
}
