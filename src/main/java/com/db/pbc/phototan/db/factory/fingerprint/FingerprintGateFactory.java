package com.db.pbc.phototan.db.factory.fingerprint;

import android.app.Activity;

import com.db.pbc.phototan.db.permission.PermissionChecker;

/**
 * Hands out the fingerprint gate, keeping callers tied only to the FingerprintGate interface and
 * not to the checker behind it.
 */
public class FingerprintGateFactory {

    /**
     * Creates instance of {@link FingerprintGate}, backed by {@link PermissionChecker}.
     *
     * @return Instance that can be used to access fingerprint features.
     */
    public static FingerprintGate create() {
        // Takes no context; each method of the gate receives the running activity instead, so a
        // new instance holds no activity reference.
        return new PermissionChecker();
    }

    /**
     * Analyzes the state of fingerprint on device/app.
     */
    public interface FingerprintGate {

        /**
         * Checks if fingerprint is supported on running device.
         *
         * @param activity Running activity.
         * @return {@code true} if fingerprint is supported. {@code false} otherwise.
         */
        boolean isAvailable(Activity activity);

        /**
         * Checks if a fingerprint has been enrolled on running device.
         *
         * @param activity Running activity.
         * @return {@code true} if a fingerprint has been enrolled. {@code false} otherwise.
         */
        boolean isEnrolled(Activity activity);

        /**
         * Starts the fingerprint authentication.
         *
         * @param activity Running activity.
         */
        void startAuthentication(Activity activity);

        /**
         * Cancels the fingerprint authentication.
         *
         * @param activity That initiated the fingerprint authentication.
         */
        void cancelAuthentication(Activity activity);
    }
}
