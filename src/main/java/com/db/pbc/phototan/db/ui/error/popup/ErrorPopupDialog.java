/*
 * Base for non-cancelable alert popups with a single OK button: subclasses supply title and
 * message resources, which are read when the dialog is created. Tapping OK runs onDismissed, which
 * subclasses can extend to notify a listener after the dialog is dismissed.
 */
package com.db.pbc.phototan.db.ui.error.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.R;

abstract public class ErrorPopupDialog extends DialogFragment {

    private void onOkClicked(DialogInterface dialog, int which) {
        onDismissed();
    }

    /**
     * This is the only way out of the popup, since back press and outside touches are disabled;
     * overrides should call super so the dialog still closes.
     */
    protected void onDismissed() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);

        return new AlertDialog.Builder(requireContext())
                .setTitle(getTitleRes())
                .setMessage(getMessageRes())
                .setPositiveButton(R.string.general_ok, this::onOkClicked)
                .setCancelable(false)
                .create();
    }

    abstract protected int getMessageRes();

    abstract protected int getTitleRes();
}
