package sdk.digipass.vasco.com.dpappsframework.core.digipass;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.activation.ActivationMethod;

/** Activates an instance from its vectors, in the steps of the app's ActivationMigrator. */
public final class VectorActivation extends ActivationMethod {

    public void activate(String store, String applicationId, String identitySuffix, int iterations,
                         String instanceId, String secret, String secretSuffix,
                         byte[] staticVector, byte[] dynamicVector) throws DPAPPSFrameworkException {
        activate(store, applicationId, identitySuffix, iterations, instanceId, secret, secretSuffix);
        digipass.setSecretKey(staticVector);
        digipass.setState(dynamicVector);
        digipass.setStatus(Digipass.InstanceStatus.PREACTIVATED);
        DPApplicationContext.getInstance().getDigipassHolder().storeDigipass(digipass);
        completeActivation();
        finalizeActivation(true);
    }
}
