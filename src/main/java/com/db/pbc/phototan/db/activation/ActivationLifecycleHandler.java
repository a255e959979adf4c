package com.db.pbc.phototan.db.activation;

import com.db.pbc.phototan.db.config.SaltConstants;
import com.db.pbc.phototan.db.provider.activation.DigipassSessionProvider;

import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.offline.MDAOffline;

/**
 * Opens and closes the pending offline activation, which runs from the scan of the activation
 * letter to the online login. The session is static because each provider call returns a new
 * handler.
 */
public class ActivationLifecycleHandler implements DigipassSessionProvider.DigipassSession {

    static final String ACTIVATION_STORE = "db_phototan_3_0_0_activation";

    private static MDAOffline pendingActivation;

    /**
     * Starts a new activation with a new Digipass instance in the activation store. One left open
     * by an earlier scan is dropped first.
     */
    @Override
    public void open() throws DPAPPSFrameworkException {
        synchronized (ActivationLifecycleHandler.class) {
            close();
            pendingActivation = new MDAOffline(ACTIVATION_STORE, "YOUR_PROVISIONING_KEY_IV",
                    "YOUR_ACTIVATION_CODE_ID", 355, nextInstanceId(), "YOUR_PROVISIONING_CODE",
                    SaltConstants.ACTIVATION_DIGIPASS_SALT_IV);
            pendingActivation.setVersion(1);
        }
    }

    /**
     * Drops the pending activation's changes; one that was already completed stays stored.
     */
    @Override
    public void close() throws DPAPPSFrameworkException {
        synchronized (ActivationLifecycleHandler.class) {
            if (pendingActivation != null) {
                pendingActivation.cancel();
                pendingActivation = null;
            }
        }
    }

    static synchronized MDAOffline getPendingActivation() throws DPAPPSFrameworkException {
        if (pendingActivation == null) {
            // the same code the SDK gives for an activation that was not started
            throw new DPAPPSFrameworkException(-15001);
        }
        return pendingActivation;
    }

    /**
     * The lowest number not yet used as an instance id in the activation store.
     */
    private static String nextInstanceId() throws DPAPPSFrameworkException {
        List<String> ids = DPApplicationContext.getInstance().getDigipassHolder().listGroupIds(ACTIVATION_STORE);
        int index = 0;
        while (ids.contains(Integer.toString(index))) {
            index++;
        }
        return Integer.toString(index);
    }
}
