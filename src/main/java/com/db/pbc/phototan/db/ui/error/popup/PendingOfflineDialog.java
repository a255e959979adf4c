/*
 * OK-only popup that shows the important-notice title with the pending offline message;
 * ErrorPopupDialog builds it and handles dismissal.
 */
package com.db.pbc.phototan.db.ui.error.popup;

import com.db.pbc.phototan.db.R;

public class PendingOfflineDialog extends ErrorPopupDialog {
    public static PendingOfflineDialog newInstance() {
        return new PendingOfflineDialog();
    }

    @Override
    protected int getMessageRes() {
        return R.string.pending_error_offline_message;
    }

    @Override
    protected int getTitleRes() {
        return R.string.error_header_important_notice;
    }
}
