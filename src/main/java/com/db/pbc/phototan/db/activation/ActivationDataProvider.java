package com.db.pbc.phototan.db.activation;

import com.db.pbc.phototan.db.provider.activation.ResponseCalculatorProvider;

/**
 * First step of the offline activation: prepares the pending activation's Digipass from the
 * scanned activation letter and gives the device code that the online login sends.
 */
public class ActivationDataProvider implements ResponseCalculatorProvider.ResponseCalculator {

    @Override
    public String calculate(String challenge) throws Exception {
        return ActivationLifecycleHandler.getPendingActivation().activateWithCode(challenge);
    }
}
