/*
 * Shows a non-cancelable data-privacy alert with a check button and a later button, and forwards
 * each tap to the host activity. The host is taken as the listener in onAttach, so attaching the
 * dialog to a context that does not implement DataPrivacyListener fails at once, and the reference
 * is dropped again in onDetach.
 */
package com.db.pbc.phototan.db.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.R;

public class DataPrivacyDialog extends DialogFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach, so the button callbacks rely on the
     * dialog being attached.
     */
    private DataPrivacyListener listener;

    private void onCheckClicked(DialogInterface dialog, int which) {
        listener.onCheckSelected();
    }

    private void onLaterClicked(DialogInterface dialog, int which) {
        listener.onLaterSelected();
    }

    public static DataPrivacyDialog newInstance() {
        return new DataPrivacyDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof DataPrivacyListener)) {
            throw new IllegalStateException("Activity that uses this dialog must implement DataPrivacyListener");
        }

        listener = (DataPrivacyListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the activity here keeps the detached fragment from holding on to it.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Blocks dismissal by back press and outside touch at the fragment level, and the builder
        // flag below does the same for the dialog, so only the two buttons close it.
        setCancelable(false);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.data_privacy_dialog_title)
                .setMessage(R.string.data_privacy_dialog_message)
                .setPositiveButton(R.string.data_privacy_dialog_check_button, this::onCheckClicked)
                .setNeutralButton(R.string.data_privacy_dialog_later_button, this::onLaterClicked)
                .setCancelable(false)
                .create();
    }

    public interface DataPrivacyListener {
        void onLaterSelected();
        void onCheckSelected();
    }
}
