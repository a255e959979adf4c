/*
 * Shows a blocking, indeterminate progress dialog. onCreateDialog builds a themed ProgressDialog
 * subclass whose content is swapped for the ProgressPopupBinding layout, and it turns off cancel,
 * outside-touch and back-key dismissal, so the loader closes only when code dismisses it.
 */
package com.db.pbc.phototan.db.popup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.ProgressPopupBinding;

public class LoaderFragment extends DialogFragment {

    public static final String LOADER_FRAGMENT_TAG = "loader_fragment_tag";

    public static LoaderFragment newInstance() {
        return new LoaderFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built on getActivity() and the Loader style; the inner class is
        // non-static, so the dialog keeps a reference to this fragment.
        ProgressDialog progressDialog = new LoaderDialog(getActivity(), R.style.Loader);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    private class LoaderDialog extends ProgressDialog {

        LoaderDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs after super.onCreate has set up the window, then replaces the stock
            // ProgressDialog content with the custom layout.
            setContentView(ProgressPopupBinding.inflate(getLayoutInflater()).getRoot());
        }

        /**
         * Leaving out the call to super keeps the back key from closing the loader, in addition to
         * setCancelable(false).
         */
        @Override
        public void onBackPressed() {
            //Do nothing
        }
    }
}
