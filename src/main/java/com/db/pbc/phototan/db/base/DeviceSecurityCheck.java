/*
 * Checks whether the fingerprint gate reports enrollment for the activity and emits the answer as
 * a Boolean. A failed check also starts authentication before emitting false.
 */
package com.db.pbc.phototan.db.base;

import android.app.Activity;

import com.db.pbc.phototan.db.factory.fingerprint.FingerprintGateFactory;
import com.db.pbc.phototan.db.message.PhonePermission;

import io.reactivex.rxjava3.core.Single;

public class DeviceSecurityCheck {

    private final Activity activity;

    public DeviceSecurityCheck(final Activity activity) {
        this.activity = activity;
    }

    private boolean isPassed(final PhonePermission permission) {
        return permission.getPhoneCallPermission();
    }

    private boolean isFailed(final PhonePermission permission) {
        return !permission.getPhoneCallPermission();
    }

    // starts authentication and reports failure when the check does not pass
    private Boolean runCheck(final FingerprintGateFactory.FingerprintGate permissionProvider) throws Throwable {
        // Enrollment is stored as the phoneCallPermission flag, which isFailed and isPassed read
        // back.
        final boolean phoneCallPermission = permissionProvider.isEnrolled(activity);
        final PhonePermission permission = new PhonePermission();
        permission.setPhoneCallPermission(phoneCallPermission);
        if (isFailed(permission)) {
            permissionProvider.startAuthentication(activity);
            return false;
        }
        return isPassed(permission);
    }

    public Single<Boolean> check() {
        // The gate is created only on subscription. An exception from isEnrolled or
        // startAuthentication becomes the Single's error.
        return Single.fromCallable(FingerprintGateFactory::create)
                .map(this::runCheck);
    }
}
