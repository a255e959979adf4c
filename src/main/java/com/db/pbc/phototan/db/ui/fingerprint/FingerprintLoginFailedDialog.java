package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

/**
 * Shown after a failed fingerprint login; it has a single OK button, which reports a confirmation.
 */
public class FingerprintLoginFailedDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintLoginFailedDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        B4(false);

        // Calling d(false) on the builder repeats the rule that the dialog cannot be cancelled.
        return new AlertDialog.Builder(T())
            .q(R.string.fingerprint_login_failed_title)
            .g(R.string.fingerprint_login_failed_body)
            .n(R.string.general_ok, (DialogInterface d, int which) -> onOkClicked(d, which))
            .d(false)
            .a();
    }

    private void onOkClicked(DialogInterface d, int which) {
        listener.onConfirmed();
    }
}
