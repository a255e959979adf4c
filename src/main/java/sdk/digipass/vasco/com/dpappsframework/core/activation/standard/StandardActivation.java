/*
 * Adds two flags to the ActivationMethod flow: whether the current run is a reactivation and
 * whether it works online. startActivation hands every argument to the parent first, then records
 * the reactivation flag and clears the online flag. Subclasses can then change the online flag
 * through setOnline. reset clears both flags before the parent reset runs.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.standard;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.activation.ActivationMethod;

public abstract class StandardActivation extends ActivationMethod {
    private boolean isReactivation;
    private boolean isOnline;
    
    @Override
    protected void startActivation(boolean isReactivation, String serialNumberOrDeviceId,
                                   String activationOrUnlockCode, String serverId,
                                   int highestServerVersion, String instanceId, String identifier,
                                   String erc) throws DPAPPSFrameworkException {
        super.startActivation(isReactivation, serialNumberOrDeviceId,
                              activationOrUnlockCode, serverId,
                              highestServerVersion, instanceId, identifier,
                              erc);
        // The flags are written only after the parent call returns. If the parent throws, they
        // keep their earlier values.
        this.isReactivation = isReactivation;
        this.isOnline = false;
    }
    
    @Override
    public void reset() {
        // This level's flags are cleared before super.reset(), the same subclass-first order the
        // other reset methods in this package use.
        this.isReactivation = false;
        this.isOnline = false;
        super.reset();
    }
    
    protected void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

}
