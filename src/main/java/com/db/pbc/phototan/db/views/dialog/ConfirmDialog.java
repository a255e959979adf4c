package com.db.pbc.phototan.db.views.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert with a title, a message, a confirm button and an optional second button. Each button
 * closes the dialog and then runs its action; cancelling it (back or a touch outside, where it is
 * cancelable) runs the cancel action.
 */
public class ConfirmDialog extends AlertDialog {

    /**
     * The negative button only closes the dialog.
     */
    public ConfirmDialog(Context context, String title, String message, String positiveText,
                         String negativeText, Runnable onConfirm) {
        this(context, title, message, positiveText, negativeText, onConfirm, null, null, true);
    }

    /**
     * A single button dialog.
     */
    public ConfirmDialog(Context context, String title, String message, String positiveText,
                         Runnable onConfirm, boolean cancelable) {
        this(context, title, message, positiveText, null, onConfirm, null, null, cancelable);
    }

    public ConfirmDialog(Context context, String title, String message, String positiveText,
                         String negativeText, Runnable onConfirm, Runnable onDecline,
                         Runnable onCancel, boolean cancelable) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, positiveText, (DialogInterface dialog, int which) -> run(onConfirm));
        if (negativeText != null) {
            setButton(BUTTON_NEGATIVE, negativeText, (DialogInterface dialog, int which) -> run(onDecline));
        }
        setCancelable(cancelable);
        setOnCancelListener(dialog -> run(onCancel));
    }

    private static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }
}
