/*
 * Non-cancelable alert telling the user that fingerprint login failed. It has no custom view, and
 * its single OK button reports onConfirmed to the listener resolved by BiometricsDialog.
 */
package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

public class FingerprintLoginFailedDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintLoginFailedDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        setCancelable(false);

        // Only title and message text are set, and since back and outside touches are blocked,
        // acknowledging is the only exit.
        return new AlertDialog.Builder(getContext())
            .setTitle(R.string.fingerprint_login_failed_title)
            .setMessage(R.string.fingerprint_login_failed_body)
            .setPositiveButton(R.string.general_ok, (DialogInterface d, int which) -> onOkClicked(d, which))
            .setCancelable(false)
            .create();
    }

    /**
     * The acknowledgement is reported as onConfirmed, like the OK button of the success dialog.
     */
    private void onOkClicked(DialogInterface d, int which) {
        listener.onConfirmed();
    }
}
