/*
 * Factory that hides the concrete activation controller behind a two-method interface and builds
 * it from an Android Context.
 */
package com.db.pbc.phototan.db.provider;

import android.content.Context;

import com.db.pbc.phototan.db.digipass.ActivationControllerImpl;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class ActivationProvider {

    public interface ActivationController {
        boolean isActivated();
        /**
         * Activation can throw the SDK framework exception, so every caller must handle or declare
         * it.
         */
        void activate() throws DPAPPSFrameworkException;
    }

    /**
     * Returns a new controller on each call; nothing is cached.
     */
    public static ActivationController create(Context context) {
        return new ActivationControllerImpl(context);
    }

    public static final int ERROR_FAILED_TO_START = 0;
}
