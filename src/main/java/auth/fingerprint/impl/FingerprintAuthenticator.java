/*
 * Runs fingerprint authentication through the platform FingerprintManager and turns its callbacks
 * into FingerprintListener calls. One lazily created instance holds the state of the current
 * request: the listener, the activity, an optional dialog and the CancellationSignal passed to the
 * system. authenticate2 resets that state, starts the system request and shows the dialog if one
 * was built. The error and success callbacks dismiss the dialog, notify the listener, and then
 * clear the state unless the listener has started a new request in the meantime. FingerprintDialog
 * also calls cancel and dismissDialog, so the dialog and this class drive each other.
 */
package auth.fingerprint.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import auth.fingerprint.FingerprintException;
import auth.fingerprint.FingerprintListener;
import auth.fingerprint.FingerprintOptions;

@Deprecated
@TargetApi(Build.VERSION_CODES.M)
public final class FingerprintAuthenticator
        extends FingerprintManager.AuthenticationCallback
        implements Authenticator
{
    /**
     * Set by cancel so that the FINGERPRINT_ERROR_CANCELED callback that follows is reported as
     * onCancel instead of as an error.
     */
    private boolean cancelRequested;
    private boolean authenticating;
    private FingerprintOptions options;
    private FingerprintDialog dialog;
    private FingerprintListener listener;
    private Activity activity;
    private CancellationSignal cancellationSignal;

    /**
     * Read together with cancelRequested: when true, a requested cancel produces no listener call
     * at all.
     */
    private boolean canceledByUser;

    /**
     * Created on the first getInstance call and reused for every later request, so the instance
     * fields always describe only the latest request.
     */
    private static FingerprintAuthenticator instance = null;

    /**
     * Built once at class load by decodeString and used as the text of onAuthenticationFailed
     * warnings.
     */
    private static final String  failureMessage = decodeString();

    private FingerprintAuthenticator() {
        cancelRequested = false;
        authenticating = false;
        canceledByUser = false;
    }


    @Deprecated
    @SuppressLint("NewApi")
    public static boolean isHardwareDetected(Context context)
            throws FingerprintException
    {
        // The permission check comes before the service lookup and throws -5208 directly, so
        // callers get a permission error instead of a plain false.
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            throw new FingerprintException(-5208);
        try {
            FingerprintManager manager = (FingerprintManager)
                    context.getSystemService(Context.FINGERPRINT_SERVICE);
            // A device without the fingerprint service reports no hardware instead of failing.
            if (manager == null)
                return false;
            return manager.isHardwareDetected();
        } catch (Exception e) {
            throw new FingerprintException(-5200, e);
        }
    }

    /**
     *  Checks whether fingerprints are enrolled on the device.
     *
     */
    @Deprecated
    @SuppressLint("NewApi")
    public static boolean hasEnrolledFingerprints(Context context)
            throws FingerprintException
    {
        try {
            // Reuses the hardware check, so a missing permission surfaces as -5208 and missing
            // hardware as false before enrollment is queried.
            if (isHardwareDetected(context)) {
                FingerprintManager manager = (FingerprintManager)
                        context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (manager == null)
                    return false;
                return manager.hasEnrolledFingerprints();
            } else {
                return false;
            }
        } catch (FingerprintException e) {
            throw e;
        } catch (Exception e) {
            throw new FingerprintException(-5200, e);
        }
    }

    /**
     * Builds the string from the fixed int table one character per entry, keeping only the low 8
     * bits of each transformed value.
     */
    private static String decodeString() {
        StringBuilder builder = new StringBuilder();
        int[] array = {222, 82, 85, 73, 66, 75, 85, 70, 68, 62, 85, 70, 80, 75, 1, 67, 62, 70, 77, 66, 69, 11};


        for (int byte_ : array) {
            builder.append((char) ((byte_ - 154 ^ 0xa2) - 165 & 0xFF));
        }

        return builder.toString();
    }

    @Deprecated
    public static FingerprintAuthenticator getInstance() {
        if (instance == null) {
            instance = new FingerprintAuthenticator();
        }
        return instance;
    }

    /**
     * Also runs first in authenticate2, so every new request starts with cleared flags and a
     * cancelled previous signal.
     */
    private void reset() {
        authenticating = false;
        cancelSignal();
        cancelRequested = false;
        canceledByUser = false;
        dialog = null;
        listener = null;
        activity = null;
    }

    /**
     * Cancels only if the signal is not already cancelled, then drops it so that later cancel
     * calls skip the signal branch.
     */
    private void cancelSignal() {
        if (cancellationSignal != null) {
            if (!cancellationSignal.isCanceled())
                cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void cancel() {
        // The cancel is marked as requested before signalling, so the FINGERPRINT_ERROR_CANCELED
        // callback that follows becomes onCancel. With no live signal, only the dialog is
        // dismissed.
        if (cancellationSignal != null) {
            cancelRequested = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        dismissDialog();
        authenticating = false;
    }

    @Override
    public void dismissDialog() {
        if (dialog != null) {
            // When the activity is already destroyed, the dialog is left in place and the field
            // keeps its reference.
            if (!activity.isDestroyed()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void authenticate2(FingerprintListener listener,
                              Activity activity,
                              FingerprintOptions options) {
        // State is cleared before the new listener and activity are stored; doing it afterwards
        // would null them again.
        reset();
        this.activity = activity;
        this.listener = listener;
        // A dialog is built only when options are given. authenticateNoDialog therefore runs with
        // dialog null, and every dialog call below is skipped.
        if (options != null)
            this.dialog = new FingerprintDialog(this, options);
        authenticating = true;
        // Each request gets a fresh signal, which cancel and reset use to stop the system request.
        cancellationSignal = new CancellationSignal();
        FingerprintManager fingerprintManager = (FingerprintManager)
                activity.getSystemService(Context.FINGERPRINT_SERVICE);
        // No crypto object, flags 0 and no handler are passed, and this instance receives the
        // callbacks.
        fingerprintManager.authenticate(null,
                cancellationSignal, 0, this, null);
        if (dialog != null) {
            dialog.show(activity.getFragmentManager(), "fingerprintFragment");
        }
    }

    @Override
    public boolean isAuthenticating() {
        return authenticating;
    }

    @Override
    public void authenticateNoDialog(FingerprintListener listener, Activity activity)
    {
        authenticate2(listener, activity, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString){
        dismissDialog();
        // The flag is cleared before the listener runs, so a listener that calls authenticate
        // again sees no request in progress and can start one.
        authenticating = false;
        if (listener == null)
            return ;
        switch (errMsgId)
        {
            // Hardware unavailable and unable to process both map to -5211, the same code used for
            // unlisted errors.
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
            {
                listener.onError(-5211, errString.toString());
                break;
            }
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
            {
                listener.onError(-5215, errString.toString());
                break;
            }
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            {
                listener.onError(-5212, errString.toString());
                break;
            }
            // A cancel that did not come through cancel() is reported as error -5211. A requested
            // cancel becomes onCancel unless canceledByUser is set.
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
            {
                if (!cancelRequested)
                    listener.onError(-5211,
                                     errString.toString());
                else {
                    if (!canceledByUser)
                        listener.onCancel();
                }
                break;
            }
            case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
            {
                listener.onCancel();
                break;
            }
            default:
                listener.onError(-5211, errString.toString());
        }
        // Runs after the listener call so the listener is still set while it is notified.
        // Skipped when the listener has started a new request.
        if (!authenticating)
            reset();
    }

    @Override
    public void onAuthenticationFailed() {
        // Handles a read that did not match. The fixed failure text goes to the dialog, if there
        // is one, and is sent as warning -5214, while authenticating stays set.
        String text = failureMessage;
        if (options != null) {
            throw null;
        }
        if (dialog != null)
            dialog.showMessage(text);
        listener.onWarning(-5214, text);
    }

    @Override
    public void onAuthenticationHelp(int errMsgId, CharSequence helpString) {
        // Help text from the system is shown in the dialog and sent as warning -5213, and the
        // request keeps running.
        if (dialog != null)
            dialog.showMessage(helpString.toString());
        listener.onWarning(-5213, helpString.toString());
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result){
        // Uses the same order as the error path: dismiss, clear the flag, notify, then reset only
        // if the listener did not start a new request.
        dismissDialog();
        authenticating = false ;
        listener.onSuccess();
        if (!authenticating)
            reset();
    }
}
