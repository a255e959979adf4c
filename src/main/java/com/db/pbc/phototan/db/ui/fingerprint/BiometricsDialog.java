/*
 * Base for the fingerprint dialogs. On attach it resolves a BiometricsDialogListener, preferring
 * the target fragment and otherwise requiring the context to implement it, and it clears the
 * listener on detach. Subclasses build the dialog and report button presses through the protected
 * listener as onConfirmed or onCancelled.
 */
package com.db.pbc.phototan.db.ui.fingerprint;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

public abstract class BiometricsDialog
    extends DialogFragment {

    protected BiometricsDialogListener listener;

    /** {@inheritDoc} */
    @Override
    public void onAttach(Context context) {
        Object host = context;

        super.onAttach(context);

        // A listening parent takes precedence over the context.
        if (getTargetFragment() instanceof BiometricsDialogListener) {
            host = getTargetFragment();
        } else if (!(context instanceof BiometricsDialogListener)) {
            // Thrown when neither the target fragment nor the context is a listener, so subclasses
            // can call listener without a null check while attached.
            throw new IllegalStateException("Component that uses this dialog "
                + "must implement BiometricsDialogListener");
        }

        listener = (BiometricsDialogListener) (host);
    }

    /** {@inheritDoc} */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Callbacks that the subclasses invoke from their button handlers.
     */
    public interface BiometricsDialogListener {
        void onConfirmed();

        void onCancelled();
    }
}
