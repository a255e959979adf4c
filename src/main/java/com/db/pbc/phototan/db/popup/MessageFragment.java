/*
 * Shows a fixed message in a non-cancelable AlertDialog built around the ProgressPopupBinding
 * layout. The text travels through the fragment arguments: newInstance packs it with createArgs,
 * onCreate reads it back into message, and onCreateDialog inflates the layout and sets it. The
 * binding is kept in a protected field so subclasses can change the same views later.
 */
package com.db.pbc.phototan.db.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.binding.ProgressPopupBinding;

public class MessageFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "arg_message";
    /**
     * Null until onCreateDialog runs createView, so subclasses may touch it only after the dialog
     * has been created.
     */
    protected ProgressPopupBinding binding;
    private String message;

    @NonNull
    private View createView() {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        binding = ProgressPopupBinding.inflate(inflater);
        binding.tvMessage.setText(message);
        return binding.getRoot();
    }

    /**
     * Protected so subclasses can fill the same argument key from their own factory methods.
     */
    protected static Bundle createArgs(String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        return args;
    }

    public static MessageFragment newInstance(String message) {
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(createArgs(message));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, message stays null and the text view gets null text.
        if (getArguments() != null) {
            this.message = getArguments().getString(ARG_MESSAGE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on both the fragment and the built dialog, so back presses and outside touches
        // cannot dismiss it.
        setCancelable(false);

        return new AlertDialog.Builder(requireContext())
                .setView(createView())
                .setCancelable(false)
                .create();
    }
}
