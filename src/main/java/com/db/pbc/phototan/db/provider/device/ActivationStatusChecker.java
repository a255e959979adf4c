/*
 * Static helper that decides activation from the state enum, counting both ACTIVATED and
 * MULTI_ACTIVATED as activated.
 */
package com.db.pbc.phototan.db.provider.device;

public final class ActivationStatusChecker {

    public static boolean isActivated(ActivationStatusProvider.ActivationStatus status) {
        // A null status throws NullPointerException here.
        return status.getState() != ActivationStatusProvider.ActivationState.NOT_ACTIVATED;
    }
}
