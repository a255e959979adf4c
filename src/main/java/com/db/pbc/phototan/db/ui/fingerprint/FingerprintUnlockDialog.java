/*
 * Non-cancelable fingerprint unlock prompt with two buttons, use PIN and cancel. Both report
 * onCancelled to the listener from BiometricsDialog, so this dialog never calls onConfirmed.
 */
package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

public class FingerprintUnlockDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintUnlockDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        setCancelable(false);

        // Use PIN is the positive button and cancel the negative; no message is set, only the
        // login layout.
        return new AlertDialog.Builder(getContext())
            .setTitle(R.string.fingerprint_unlock_title)
            .setView(R.layout.view_fingerprint_login)
            .setPositiveButton(R.string.fingerprint_use_pin, (DialogInterface d, int which) -> onUsePinClicked(d, which))
            .setNegativeButton(R.string.general_cancel, (DialogInterface d, int which) -> onCancelClicked(d, which))
            .setCancelable(false)
            .create();
    }

    /**
     * Reports onCancelled just as the cancel button does, so the listener receives the same
     * callback for either choice.
     */
    private void onUsePinClicked(DialogInterface d, int which) {
        listener.onCancelled();
    }

    private void onCancelClicked(DialogInterface d, int which) {
        listener.onCancelled();
    }
}
