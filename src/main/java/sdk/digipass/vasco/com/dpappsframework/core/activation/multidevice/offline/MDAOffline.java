package sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.offline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.MultiDeviceActivation;

/**
 * Offline multi-device activation: every public step finalizes the activation as failed before
 * rethrowing, so a failed step never leaves a half-open activation behind.
 */
public class MDAOffline extends MultiDeviceActivation {

    /**
     * Activation starts in the constructor, so a failure here throws before any instance exists.
     */
    public MDAOffline(String activationUrl, String applicationId, String serverId, int highestMessageVersion, String instanceId, String applicationClientId, String serverContext) throws DPAPPSFrameworkException {
        super.activate(activationUrl, applicationId, serverId, highestMessageVersion, instanceId, applicationClientId, serverContext);
    }

    /**
     * Builds a one-entry map keyed by the context's parameter key; the value is whatever
     * identifier is passed, including null.
     */
    private Map<String, String> buildDeviceMap(String identifier)
            throws DPAPPSFrameworkException {

        Map<String, String> deviceMap = new HashMap<String, String>();
        deviceMap.put(DPApplicationContext.getInstance().getProtectionType(), identifier);
        return deviceMap;
    }

    /**
     * Implement the Preparation phase for the Multi Device Activation.
     * @param activationCode the activation code used for the preparation
     * @exception DPAPPSFrameworkException on any error
     * @return the device code
     */
    
    public String activateWithCode(String activationCode) throws DPAPPSFrameworkException {
        try {
            super.preactivateDevices(activationCode);
            return getDeviceCode();
        } catch(DPAPPSFrameworkException r) {
            // Checked framework errors are passed on unchanged after the failed finalization.
            finalizeActivation(false);
            throw r;
        } catch (Exception ex) {
            finalizeActivation(false);
            ex.printStackTrace(System.err);
            // Any other exception is wrapped with code -15000, so callers only ever see
            // DPAPPSFrameworkException.
            throw new DPAPPSFrameworkException(-15000, ex);
        }
    }
    
    /**
     * Activate a single device code for the Multi Device Activation.
     * @param deviceCode the device code to activate
     * @param applicationCode the code used as instance id
     * @exception DPAPPSFrameworkException on any error
     * @return the first signature of the activation
     */
    
    public String activateWithKey(String deviceCode, String applicationCode) throws DPAPPSFrameworkException {
        try {
            // The single device code is wrapped in a one-element list so the multi-code path is
            // reused.
            ArrayList<String> devCodes = new ArrayList<String>();
            devCodes.add(deviceCode);

            ArrayList<String> responseCodes = this.processActivation(devCodes, applicationCode);

            // Only the first signature is returned; this assumes processActivation yields at least
            // one entry.
            return responseCodes.get(0);
        } catch(DPAPPSFrameworkException r) {
            finalizeActivation(false);
            throw r;
        } catch (Exception ex) {
            finalizeActivation(false);
            ex.printStackTrace(System.err);
            throw new DPAPPSFrameworkException(-15000, ex);
        }
    }
    
    /**
     * Activate the instances for the given device codes.
     * @param deviceCodes the device codes to activate
     * @param instanceId the instance id to set and to pass as parameter
     * 
     * @return the signatures of the activation
     * @exception DPAPPSFrameworkException on any error
     */
    
    protected ArrayList<String> processActivation(ArrayList<String> deviceCodes, String instanceId) throws DPAPPSFrameworkException {
        try {
            // The instance id must be set before the parameter map is built and instances are
            // activated.
            this.setInstanceId(instanceId);

            this.setParameters(this.buildDeviceMap(instanceId));

            super.activateInstances(deviceCodes);
            return this.getSignatures();
        } catch(DPAPPSFrameworkException r) {
            // When called from activateWithKey, a failure finalizes twice: once here and once in
            // the caller.
            finalizeActivation(false);
            throw r;
        } catch (Exception ex) {
            finalizeActivation(false);
            ex.printStackTrace(System.err);
            throw new DPAPPSFrameworkException(-15000, ex);
        }
    }
    
    /**
     * Reset the Activation Method
     */
    
    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Complete the activation
     * @return the result of the base completion
     * @throws DPAPPSFrameworkException on any error
     */
    @Override
    public boolean completeActivation() throws DPAPPSFrameworkException {
        try {
            boolean returnValue = super.completeActivation();
            // Success is finalized only after the base completion returns; a false result is still
            // finalized as success.
            finalizeActivation(true);
            return returnValue;
        } catch(DPAPPSFrameworkException r) {
            finalizeActivation(false);
            throw r;
        } catch (Exception ex) {
            finalizeActivation(false);
            ex.printStackTrace(System.err);
            throw new DPAPPSFrameworkException(-15000, ex);
        }
    }
}
