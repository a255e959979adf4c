/*
 * Reports how many Digipass instances the framework's holder keeps under the activation group and
 * maps that count to a state. Zero ids means NOT_ACTIVATED, one means ACTIVATED and more means
 * MULTI_ACTIVATED. isActivated passes this provider to ActivationStatusChecker and returns
 * whatever the checker answers.
 */
package com.db.pbc.phototan.db.activation2;

import com.db.pbc.phototan.db.provider.device.ActivationStatusProvider.ActivationState;
import com.db.pbc.phototan.db.provider.device.ActivationStatusProvider.ActivationStatus;
import com.db.pbc.phototan.db.provider.device.ActivationStatusChecker;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;

/**
 * Class which acts as an abstraction for the activation status of a DigiPass.
 * It wraps the Digipass SDK to provide a consistent interface for checking the activation state.
 */
public class ActivationStatusProvider implements ActivationStatus {

    @Override
    public boolean isActivated() {
        return ActivationStatusChecker.isActivated(this);
    }

    @Override
    public ActivationState getState() {
        try {
            DPApplicationContext ctx = DPApplicationContext.getInstance();
            // Only the number of ids in this one group is used. No instance is opened.
            List<String> digipassIds = ctx.getDigipassHolder().listGroupIds("db_phototan_3_0_0_activation");

            // Example: two stored ids fall to the default branch and give MULTI_ACTIVATED.
            switch (digipassIds.size()) {
                case 0:
                    return ActivationState.NOT_ACTIVATED;
                case 1:
                    return ActivationState.ACTIVATED;
                default:
                    return ActivationState.MULTI_ACTIVATED;
            }
        } catch (DPAPPSFrameworkException e) {
            // A framework failure is reported and then treated as not activated, so callers of
            // getState never see the exception.
            ExceptionReporter.reportException(e);
            return ActivationState.NOT_ACTIVATED;
        }
    }
}
