/*
 * Non-cancelable alert asking to enable fingerprint, with one cancel button that reports
 * onCancelled to the listener resolved by BiometricsDialog.
 */
package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

public class FingerprintEnableCancelDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintEnableCancelDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        setCancelable(false);

        // Title, message and layout match the enable-later dialog; only the negative button's
        // label differs.
        return new AlertDialog.Builder(getContext())
            .setTitle(R.string.fingerprint_login_title)
            .setMessage(R.string.fingerprint_enable_body)
            .setView(R.layout.view_fingerprint_login)
            .setNegativeButton(R.string.general_cancel, (DialogInterface d, int which) -> onCancelClicked(d, which))
            .setCancelable(false)
            .create();
    }

    /**
     * The dialog and button index are ignored; the press is reported as onCancelled, and the alert
     * closes after the click.
     */
    private void onCancelClicked(DialogInterface d, int which) {
        listener.onCancelled();
    }
}
