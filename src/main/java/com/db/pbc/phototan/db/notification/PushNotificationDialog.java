/*
 * Asks the user whether to allow push notifications. Each button first logs an analytics event and
 * then calls the matching PushNotificationListener method. onAttach takes the listener from the
 * parent fragment if it implements the interface, otherwise from the attached context, and throws
 * if neither does. The dialog cannot be cancelled, so the user always gets to one of the two
 * callbacks. The listener is cleared again in onDetach.
 */
package com.db.pbc.phototan.db.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;

public class PushNotificationDialog extends DialogFragment
{
    private PushNotificationListener dialogListener;

    public interface PushNotificationListener
    {
        void onPushGranted();

        void onPushDeclined();
    }

    private void onPositiveClicked(final DialogInterface dialog, final int which)
    {
        // The event is logged before the callback, so it is recorded even if the listener then
        // throws or leaves the screen.
        AnalyticsEvents.logEvent("PushNotificationGranted");
        dialogListener.onPushGranted();
    }

    private void onNegativeClicked(final DialogInterface dialog, final int which)
    {
        AnalyticsEvents.logEvent("PushNotificationDeclined");
        dialogListener.onPushDeclined();
    }

    public static PushNotificationDialog newInstance()
    {
        // No arguments are needed because the title, message and buttons are all fixed resources.
        return new PushNotificationDialog();
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // A listener from G0() takes precedence over the attached context
        if (getParentFragment() instanceof PushNotificationListener)
        {
            // The parent fragment wins over the context, so a dialog shown from a child fragment
            // manager reports to that fragment.
            dialogListener = (PushNotificationListener) getParentFragment();
        }
        else
        {
            if (context instanceof PushNotificationListener)
            {
                dialogListener = (PushNotificationListener) context;
            }
            else
            {
                throw new IllegalStateException("Component that uses this dialog must implement NotificationDialogListener");
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        dialogListener = null;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // Back and outside taps are disabled, so only the buttons can close the dialog and a
        // callback always fires.
        setCancelable(false);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.notification_dialog_title)
                .setMessage(R.string.notification_dialog_message)
                .setPositiveButton(R.string.notification_dialog_positive_button, (dialog, which) -> onPositiveClicked(dialog, which))
                .setNegativeButton(R.string.notification_dialog_negative_button, (dialog, which) -> onNegativeClicked(dialog, which))
                .setCancelable(false)
                .create();
    }
}
