/*
 * Shows a blocking update prompt with a single button and passes the button press to the host
 * activity. onAttach requires the host to implement UpdateDialogListener, and the reference is
 * dropped in onDetach.
 */
package com.db.pbc.phototan.db.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.R;

public class UpdateDialogFragment extends DialogFragment {

    private UpdateDialogListener dialogListener;

    public static UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UpdateDialogListener) {
            dialogListener = (UpdateDialogListener) context;
        } else {
            // A host that does not implement the listener fails at attach time rather than on the
            // first click.
            throw new IllegalStateException("Activity that uses this dialog must implement UpdateDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so the fragment keeps no reference to the detached activity.
        dialogListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancellation is turned off both on the fragment and on the dialog, so back presses and
        // outside touches cannot dismiss it. The button is the only way out.
        setCancelable(false);
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.update_dialog_title)
                .setMessage(R.string.update_dialog_message)
                .setPositiveButton(R.string.update_dialog_button, (di, i) -> onUpdateButtonClick(di, i))
                .setCancelable(false)
                .create();
    }

    private void onUpdateButtonClick(DialogInterface dialogInterface, int which) {
        // Relies on the listener set in onAttach, and the click arrives only while the fragment is
        // attached.
        dialogListener.onUpdate();
    }

    public interface UpdateDialogListener {
        void onUpdate();
    }
}
