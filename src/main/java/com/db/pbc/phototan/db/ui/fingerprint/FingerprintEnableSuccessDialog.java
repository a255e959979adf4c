/*
 * Non-cancelable alert confirming that fingerprint was enabled, showing the activation-success
 * layout with one OK button that reports onConfirmed to the listener from BiometricsDialog.
 */
package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

public class FingerprintEnableSuccessDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintEnableSuccessDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        setCancelable(false);

        // Unlike the enable prompts, it uses a positive button, and pressing it maps to
        // onConfirmed rather than onCancelled.
        return new AlertDialog.Builder(getContext())
            .setTitle(R.string.fingerprint_login_title)
            .setMessage(R.string.fingerprint_enable_body)
            .setView(R.layout.view_fingerprint_activation_success)
            .setPositiveButton(R.string.general_ok, (DialogInterface d, int which) -> onOkClicked(d, which))
            .setCancelable(false)
            .create();
    }

    /**
     * Notifies the listener; the alert closes itself after the button click.
     */
    private void onOkClicked(DialogInterface d, int which) {
        listener.onConfirmed();
    }
}
