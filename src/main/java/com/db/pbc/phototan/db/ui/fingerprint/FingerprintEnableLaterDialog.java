/*
 * Non-cancelable alert with the same title, message and layout as the enable-cancel dialog. Its
 * only button postpones enabling and reports onCancelled to the listener resolved by
 * BiometricsDialog.
 */
package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

public class FingerprintEnableLaterDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintEnableLaterDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        setCancelable(false);

        // The layout id adds custom content under the message; with back and outside touches
        // blocked, the negative button is the only way to close it.
        return new AlertDialog.Builder(getContext())
            .setTitle(R.string.fingerprint_login_title)
            .setMessage(R.string.fingerprint_enable_body)
            .setView(R.layout.view_fingerprint_login)
            .setNegativeButton(R.string.fingerprint_enable_not_right_now, (DialogInterface d, int which) -> onNotNowClicked(d, which))
            .setCancelable(false)
            .create();
    }

    /**
     * Postponing is reported the same way as cancelling, through onCancelled.
     */
    private void onNotNowClicked(DialogInterface d, int which) {
        listener.onCancelled();
    }
}
