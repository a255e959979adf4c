package auth.fingerprint.impl;

import android.app.Activity;

import auth.fingerprint.FingerprintListener;
import auth.fingerprint.FingerprintOptions;

/**
* Deprecated contract for fingerprint authentication behavior.
*/
@Deprecated
public interface Authenticator
{
 /**
 * Cancels the current authentication flow.
 */
 void cancel();

 /**
 * Dismisses the authentication dialog.
 */
 void dismissDialog();

 /**
 * Starts authentication with an optional dialog UI.
 */
 void authenticate2(FingerprintListener listener, Activity activity, FingerprintOptions options);

 /**
 * Indicates whether an authentication request is active.
 */
 boolean isAuthenticating();

 /**
 * Starts authentication without showing a dialog.
 */
 void authenticateNoDialog(FingerprintListener listener, Activity activity);

}
