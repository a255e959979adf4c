/*
 * OK-only popup that shows the important-notice title with the fingerprint no-internet message;
 * ErrorPopupDialog builds it and handles dismissal.
 */
package com.db.pbc.phototan.db.ui.error.popup;

import com.db.pbc.phototan.db.R;

public class FingerprintNoInternetDialog extends ErrorPopupDialog {
    public static FingerprintNoInternetDialog newInstance() {
        return new FingerprintNoInternetDialog();
    }

    @Override
    protected int getMessageRes() {
        return R.string.fingerprint_error_no_internet;
    }

    @Override
    protected int getTitleRes() {
        return R.string.error_header_important_notice;
    }
}
