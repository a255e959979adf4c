package com.db.pbc.phototan.db.digipass;

import android.content.Context;

import com.db.pbc.phototan.db.config.SaltConstants;
import com.db.pbc.phototan.db.provider.ActivationProvider;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext.DPApplicationContextBuilder;

/**
 * Creates the DPApps framework context once for the application: every controller of the same
 * application shares that state, so activate() on an activated framework does nothing. The state
 * is kept per application context, the one the framework holds.
 */
public class ActivationControllerImpl implements ActivationProvider.ActivationController {

    /**
     * The application context the framework was created with; null until activate() succeeds.
     */
    private static Context activatedContext;

    private final Context context;

    public ActivationControllerImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isActivated() {
        synchronized (ActivationControllerImpl.class) {
            return activatedContext != null && activatedContext == context;
        }
    }

    @Override
    public void activate() throws DPAPPSFrameworkException {
        synchronized (ActivationControllerImpl.class) {
            if (!isActivated()) {
                // A null context ID lets the framework use its default store names.
                DPApplicationContext.create(new DPApplicationContextBuilder(context,
                        SaltConstants.APPLICATION_ITERATION_COUNT,
                        SaltConstants.APPLICATION_SALT,
                        SaltConstants.APPLICATION_SALT_IV,
                        null)
                        .withDigipassIterationCount(SaltConstants.DIGIPASS_ITERATION_COUNT)
                        .withDigipassSalt(SaltConstants.DIGIPASS_SALT)
                        .withPasswordSalt(SaltConstants.PASSWORD_SALT));
                activatedContext = context;
            }
        }
    }
}
