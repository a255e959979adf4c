/*
 * Provides static fingerprint checks and a single authenticate entry point. authenticate validates
 * the activity, the listener, the fingerprint permission, enrollment and whether a request is
 * already running, then starts the shared FingerprintAuthenticator instance without a dialog. The
 * last authenticator that was started is kept in a static field so that cancel and the busy check
 * in validate can reach it between calls. FingerprintExceptions pass through unchanged, and any
 * other exception is wrapped under code -5200.
 */
package auth.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import auth.fingerprint.impl.Authenticator;
import auth.fingerprint.impl.FingerprintAuthenticator;

public final class FingerprintAuth
{
    /**
     * Set only by startAuthentication and null until the first authenticate call, so cancel does
     * nothing before then.
     */
    @Deprecated
    private static Authenticator authenticator  = null;

    @Deprecated
    private static void startAuthentication(Authenticator authenticator,
                                            FingerprintListener listener,
                                            Activity activity,
                                            FingerprintOptions options)
    {
        FingerprintAuth.authenticator = authenticator;
        // A null options value selects the path with no dialog; authenticate always passes null
        // here.
        if (options == null)
            authenticator.authenticateNoDialog(listener, activity);
        else {
            authenticator.authenticate2(listener, activity, options);
        }
    }

    @Deprecated
    private static void validate(FingerprintListener listener,
                                 Activity activity)
            throws FingerprintException
    {
        // The checks run in a fixed order, so when several problems exist the first one decides
        // the code: a null activity gives -5205 before a null listener gives -5206.
        if (activity == null)
            throw new FingerprintException(-5205);
        if (listener == null)
            throw new FingerprintException(-5206);
        // Runtime permission checks exist only from API 23 (M). On older versions this step is
        // skipped and the enrollment check below returns false, so the call fails with -5207.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.USE_FINGERPRINT);
            if (result != PackageManager.PERMISSION_GRANTED)
                throw new FingerprintException(-5208);
        }
        if (!hasEnrolledFingerprints(activity.getApplicationContext()))
            throw new FingerprintException(-5207);
        // Rejects a second request with -5209 while the stored authenticator still reports one in
        // progress.
        if (authenticator != null && authenticator.isAuthenticating())
            throw new FingerprintException(-5209);
    }








    @Deprecated
    public static boolean isHardwareDetected(Context context)
            throws FingerprintException
    {
        try {
            // FingerprintManager exists only from API 23, so older devices report no hardware
            // instead of querying it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                return FingerprintAuthenticator.isHardwareDetected(context);
            else
                return false;
        } catch (FingerprintException e) {
            throw e;
        } catch (Exception e) {
            throw new FingerprintException(-5200, e);
        }
    }

    /**
     *  Checks whether fingerprints are enrolled on the device.
     *
     */
    @Deprecated
    public static boolean hasEnrolledFingerprints(Context context)
            throws FingerprintException
    {
        try {
            // Without detected hardware this falls through to false and never queries enrollment.
            if (isHardwareDetected(context))
                return FingerprintAuthenticator.hasEnrolledFingerprints(context);
        } catch (FingerprintException e) {
            throw e;
        } catch (Exception e) {
            throw new FingerprintException(-5200, e);
        }
        return false;
    }

    /**
     *  Cancels a running authentication.
     *
     */
    @Deprecated
    public static void cancel()
    {
        // Does nothing when no request was ever started or the last one has already finished.
        if (authenticator != null && authenticator.isAuthenticating())
            authenticator.cancel();
    }

    /**
     *  Triggers fingerprint authentication.
     *  If an authentication is already in progress, an exception is thrown.
     *
     */
    @Deprecated
    public static void authenticate(FingerprintListener listener, Activity activity)
            throws FingerprintException
    {
        try {
            validate(listener, activity);
            // Validation must pass first. startAuthentication stores the instance before starting
            // it, so a following call sees that instance as busy.
            startAuthentication(FingerprintAuthenticator.getInstance(), listener, activity, null);
        } catch (FingerprintException e) {
            throw e;
        } catch (Exception e) {
            throw new FingerprintException(-5200, e);
        }
    }









}
