/*
 * Wraps the static FingerprintAuth calls in an instance bound to one Activity, so callers can
 * start a fingerprint prompt with just a listener and cancel it without passing the Activity.
 */
package com.db.pbc.phototan.db.auth.settings;

import android.app.Activity;

import auth.fingerprint.FingerprintAuth;
import auth.fingerprint.FingerprintException;
import auth.fingerprint.FingerprintListener;

public class BiometricAuthHelper {
    private final Activity activity;

    public BiometricAuthHelper(Activity activity) {
        this.activity = activity;
    }

    public void cancel() {
        FingerprintAuth.cancel();
    }

    public void authenticate(FingerprintListener listener) throws FingerprintException {
        FingerprintAuth.authenticate(listener, activity);
    }

}
