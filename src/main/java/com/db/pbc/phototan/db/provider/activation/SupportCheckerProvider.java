package com.db.pbc.phototan.db.provider.activation;

import com.db.pbc.phototan.db.activation.ActivationStateChecker;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class SupportCheckerProvider {

    public interface SupportChecker {
        /**
         * Checking support can itself fail with an SDK exception, as well as return false.
         */
        boolean isSupported() throws DPAPPSFrameworkException;
    }

    public static SupportChecker create() {
        return new ActivationStateChecker();
    }
}
