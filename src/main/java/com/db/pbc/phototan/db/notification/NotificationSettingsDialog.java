/*
 * Confirmation dialog that asks the user to change notification settings and reports the answer to
 * a listener. newInstance stores an activate flag in the arguments, and onCreate reads it back to
 * choose between the activate and deactivate message. onAttach picks the listener: a target
 * fragment that implements NotificationSettingsListener comes first, then the attached context; if
 * neither implements it, attach throws. The dialog cannot be dismissed by back or an outside tap,
 * so it only closes through one of its two buttons. Each button ends in exactly one listener
 * callback.
 */
package com.db.pbc.phototan.db.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.db.pbc.phototan.db.R;

public class NotificationSettingsDialog extends DialogFragment
{
    private static final String ARG_ACTIVATE = "activate";

    /**
     * Non-null only between onAttach and onDetach; the button handlers rely on that.
     */
    private NotificationSettingsListener listener;
    /**
     * False unless the arguments say otherwise, which selects the deactivate message.
     */
    private boolean activate;

    public interface NotificationSettingsListener
    {
        void onSettingsConfirmed();

        void onSettingsCancelled();
    }

    private void onPositiveClicked(final DialogInterface dialog, final int which)
    {
        listener.onSettingsConfirmed();
    }

    private void onNegativeClicked(final DialogInterface dialog, final int which)
    {
        listener.onSettingsCancelled();
    }

    public static NotificationSettingsDialog newInstance(final boolean activate)
    {
        final NotificationSettingsDialog dialog = new NotificationSettingsDialog();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_ACTIVATE, activate);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // A listener from k1() takes precedence over the attached context
        if (getTargetFragment() instanceof NotificationSettingsListener)
        {
            // The target fragment is checked before the context, so a hosting activity that also
            // implements the listener is ignored when a matching target fragment is set.
            listener = (NotificationSettingsListener) getTargetFragment();
        }
        else
        {
            if (context instanceof NotificationSettingsListener)
            {
                listener = (NotificationSettingsListener) context;
            }
            else
            {
                throw new IllegalStateException("Component that uses this dialog must implement NotificationsSettingsListener");
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // A missing key also yields false, so newInstance(true) is the only way to get the
            // activate message.
            activate = getArguments().getBoolean(ARG_ACTIVATE, false);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // This turns off back-press and outside-tap dismissal on the fragment itself, so the user
        // must press one of the buttons; the builder's setCancelable(false) does the same on the
        // dialog.
        setCancelable(false);

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.notifications_settings_dialog_title)
                .setMessage(activate ? R.string.notifications_settings_dialog_message_activate : R.string.notifications_settings_dialog_message_deactivate)
                .setPositiveButton(R.string.notifications_settings_dialog_button, (dialog, which) -> onPositiveClicked(dialog, which))
                .setNegativeButton(R.string.general_cancel, (dialog, which) -> onNegativeClicked(dialog, which))
                .setCancelable(false)
                .create();
    }
}
