/*
 * Alert popup whose title and message come from a Throwable passed in the arguments: a throwable
 * that is an ErrorInfo supplies its own resources, and any other falls back to InternalErrorInfo.
 * The error is resolved in onCreate, before the base class calls getTitleRes and getMessageRes
 * while building the dialog. After OK dismisses the popup, a listener is told; it is the parent
 * fragment when that implements ThrowableErrorPopupListener, otherwise the hosting activity.
 */
package com.db.pbc.phototan.db.ui.error.popup;

import android.content.Context;
import android.os.Bundle;

import com.db.pbc.phototan.db.error.ErrorInfo;
import com.db.pbc.phototan.db.error.InternalErrorInfo;

public class ThrowableErrorDialog extends ErrorPopupDialog {

    public static final String ARG_THROWABLE = "arg_throwable";
    private ThrowableErrorPopupListener listener;
    private ErrorInfo localizedError;

    /**
     * Throws only when the arguments are missing entirely; a missing or null throwable entry is
     * not an ErrorInfo and so maps to InternalErrorInfo.
     */
    private ErrorInfo getLocalizedError() {
        Bundle args = getArguments();

        if (args == null) {
            throw new IllegalStateException("This popup can't be shown without error provided");
        }

        Throwable throwable = (Throwable) args.getSerializable(ARG_THROWABLE);

        return throwable instanceof ErrorInfo ? (ErrorInfo) throwable : new InternalErrorInfo();
    }

    public static ThrowableErrorDialog newInstance(Throwable throwable) {
        ThrowableErrorDialog throwableErrorDialog = new ThrowableErrorDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_THROWABLE, throwable);
        throwableErrorDialog.setArguments(args);
        return throwableErrorDialog;
    }

    @Override
    protected int getMessageRes() {
        // Depends on localizedError from onCreate, which the fragment lifecycle runs before
        // onCreateDialog.
        return localizedError.getMessageResId();

    }

    @Override
    protected int getTitleRes() {
        return localizedError.getTitleResId();
    }

    @Override
    protected void onDismissed() {
        // Dismissal is requested first, and only then is the listener notified.
        super.onDismissed();

        listener.onPopupDismissed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object correctContext;
        // A listening parent fragment takes precedence over the hosting activity
        if (getParentFragment() instanceof ThrowableErrorPopupListener) {
            correctContext = getParentFragment();
        } else if (context instanceof ThrowableErrorPopupListener) {
            correctContext = context;
        } else {
            throw new IllegalStateException("Hosting component must implement ThrowableErrorPopupListener");
        }

        listener = (ThrowableErrorPopupListener) correctContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolving from the arguments here also rebuilds the error when the fragment is
        // recreated, since the arguments are restored with it.
        localizedError = getLocalizedError();
    }

    public interface ThrowableErrorPopupListener {
        void onPopupDismissed();
    }
}
