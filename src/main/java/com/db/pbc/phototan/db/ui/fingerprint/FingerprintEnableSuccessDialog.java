package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

/**
 * Shown once fingerprint login is turned on; the OK button reports a confirmation.
 */
public class FingerprintEnableSuccessDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintEnableSuccessDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        B4(false);

        // Uses a custom view along with the body text.
        return new AlertDialog.Builder(T())
            .q(R.string.fingerprint_login_title)
            .g(R.string.fingerprint_enable_body)
            .s(R.layout.view_fingerprint_activation_success)
            .n(R.string.general_ok, (DialogInterface d, int which) -> onOkClicked(d, which))
            .d(false)
            .a();
    }

    private void onOkClicked(DialogInterface d, int which) {
        listener.onConfirmed();
    }
}
