/*
 * Non-cancelable alert inviting another fingerprint attempt. It shows the try-again layout with no
 * message and a single cancel button that reports onCancelled.
 */
package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

public class FingerprintRetryDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintRetryDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        setCancelable(false);

        // There is no positive button, so this dialog reaches the listener only when the user
        // cancels.
        return new AlertDialog.Builder(getContext())
            .setTitle(R.string.fingerprint_unlock_title)
            .setView(R.layout.view_fingerprint_try_again)
            .setNegativeButton(R.string.general_cancel, (DialogInterface d, int which) -> onCancelClicked(d, which))
            .setCancelable(false)
            .create();
    }

    /**
     * Sends onCancelled; the ignored arguments are the dialog and the button index.
     */
    private void onCancelClicked(DialogInterface d, int which) {
        listener.onCancelled();
    }
}
