package com.db.pbc.phototan.db.activation;

import com.db.pbc.phototan.db.provider.activation.SupportCheckerProvider;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;

/**
 * Tells whether the activation store holds an activated Digipass, which the completed activation
 * must have left there.
 */
public class ActivationStateChecker implements SupportCheckerProvider.SupportChecker {

    @Override
    public boolean isSupported() throws DPAPPSFrameworkException {
        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();
        for (String id : holder.listGroupIds(ActivationLifecycleHandler.ACTIVATION_STORE)) {
            Digipass.InstanceStatus status = holder.getDigipass(ActivationLifecycleHandler.ACTIVATION_STORE, id).getStatus();
            if (status == Digipass.InstanceStatus.ACTIVATED || status == Digipass.InstanceStatus.POSTACTIVATED) {
                return true;
            }
        }
        return false;
    }
}
