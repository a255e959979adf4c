/*
 * Shows a rating prompt in a non-cancelable AlertDialog and reports the user's choice to the
 * hosting activity. onAttach requires the context to implement RatePopupListener, the two button
 * handlers forward to it, and onDetach clears it again.
 */
package com.db.pbc.phototan.db.ratepopup2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.R;

public class RatePopupFragment extends DialogFragment {

    /**
     * Non-null only between onAttach and onDetach.
     */
    private RatePopupListener listener;

    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        listener.onRateAccepted();
    }

    /**
     * Wired to the neutral button, and it reports a decline.
     */
    private void onNegativeClick(DialogInterface dialog, int which) {
        listener.onRateDeclined();
    }

    public static RatePopupFragment newInstance() {
        return new RatePopupFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the context is checked, not a parent fragment, so the activity itself must
        // implement the listener or attaching throws.
        if (context instanceof RatePopupListener) {
            listener = (RatePopupListener) context;
        } else {
            throw new IllegalStateException("Activity that uses this dialog must implement RatePopupListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches are disabled, which leaves the two buttons as the
        // user's way to close the prompt.
        setCancelable(false);

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.rate_popup_title)
                .setMessage(R.string.rate_popup_message)
                .setPositiveButton(R.string.rate_popup_ok_button, this::onPositiveClick)
                .setNeutralButton(R.string.rate_popup_decline_button, this::onNegativeClick)
                .setCancelable(false)
                .create();
    }

    public interface RatePopupListener {
        void onRateDeclined();
        void onRateAccepted();
    }
}
