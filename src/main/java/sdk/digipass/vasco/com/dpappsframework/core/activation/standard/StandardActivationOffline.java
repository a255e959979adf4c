/*
 * Offline form of the standard activation. Its startActivation runs the standard start and then
 * sets the online flag to false through the protected setter. It declares four string fields, for
 * a serial number suffix, an activation code, an erc and an activation password. reset sets these
 * to null before calling the parent reset.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.standard;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class StandardActivationOffline extends StandardActivation {
    private String serialNumberSuffix;
    private String activationCode;
    private String erc;
    private String activationPassword;
    
    @Override
    protected void startActivation(boolean isReactivation, String serialNumberOrDeviceId,
                                   String activationOrUnlockCode, String serverId,
                                   int highestServerVersion, String instanceId, String identifier,
                                   String erc) throws DPAPPSFrameworkException {
        super.startActivation(isReactivation, serialNumberOrDeviceId,
                              activationOrUnlockCode, serverId,
                              highestServerVersion, instanceId, identifier,
                              erc);
        // StandardActivation.startActivation has already set the flag to false. This call states
        // the offline mode explicitly and does not change the result.
        this.setOnline(false);
    }
    
    @Override
    public void reset() {
        // Its own fields are nulled first and the parent is reset afterwards, following the
        // subclass-first order.
        this.serialNumberSuffix = null;
        this.activationCode = null;
        this.erc = null;
        this.activationPassword = null;
        super.reset();
    }

}
