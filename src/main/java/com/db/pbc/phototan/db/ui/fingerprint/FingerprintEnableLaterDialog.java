package com.db.pbc.phototan.db.ui.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.db.pbc.phototan.db.R;

/**
 * The only button, "not right now", reports a cancellation.
 */
public class FingerprintEnableLaterDialog
    extends BiometricsDialog {

    public static BiometricsDialog newInstance() {
        return new FingerprintEnableLaterDialog();
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cannot be dismissed by touching outside of this dialog, or by hitting back.
        B4(false);

        return new AlertDialog.Builder(T())
            .q(R.string.fingerprint_login_title)
            .g(R.string.fingerprint_enable_body)
            .s(R.layout.view_fingerprint_login)
            .i(R.string.fingerprint_enable_not_right_now, (DialogInterface d, int which) -> onNotNowClicked(d, which))
            .d(false)
            .a();
    }

    private void onNotNowClicked(DialogInterface d, int which) {
        listener.onCancelled();
    }
}
