package com.db.pbc.phototan.db.activation;

import com.db.pbc.phototan.db.provider.activation.CodeGeneratorProvider;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.offline.MDAOffline;

/**
 * Last step of the offline activation: activates the pending Digipass with the server's instance
 * activation code, signs it with the PIN and stores the completed activation.
 */
public class ActivationSignatureProvider implements CodeGeneratorProvider.CodeGenerator {

    @Override
    public String generate(String code, String pin) throws DPAPPSFrameworkException {
        MDAOffline activation = ActivationLifecycleHandler.getPendingActivation();
        String signature = activation.activateWithKey(code, pin);
        activation.completeActivation();
        return signature;
    }
}
