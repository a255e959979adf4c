package com.db.pbc.phototan.db.activation.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.R;

/**
 * Displays activation prompt dialog.
 */
public class ActivateDialogFragment extends DialogFragment {

  private StartActivationListener listener;

  public interface StartActivationListener {
    void onStartActivation();

    void onActivationDismissed();
  }

  /**
   * listener is set in onAttach and cleared in onDetach, so a later click would hit a null one.
   */
  private void onPositiveClicked(DialogInterface dialog, int which) {
    listener.onStartActivation();
  }

  private void onNegativeClicked(DialogInterface dialog, int which) {
    listener.onActivationDismissed();
  }

  public static ActivateDialogFragment newInstance() {
    return new ActivateDialogFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement the listener; attaching to any other context fails at once instead
    // of on first click.
    if (context instanceof StartActivationListener) {
      this.listener = (StartActivationListener) context;
    } else {
      throw new IllegalStateException(
          "Activity that uses this dialog must implement StartActivationListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // This call and the builder's setCancelable(false) keep it up until a choice, so one of the two
    // callbacks always runs.
    this.setCancelable(false);
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.scan_activate_dialog_title)
        .setMessage(R.string.scan_activate_dialog_message)
        .setPositiveButton(R.string.scan_activate_dialog_positive_button,
            (dialog, which) -> onPositiveClicked(dialog, which))
        .setNegativeButton(R.string.scan_activate_dialog_negative_button,
            (dialog, which) -> onNegativeClicked(dialog, which))
        .setCancelable(false)
        .create();
  }
}
