package sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice;

import otp.api.OtpFacade;
import otp.result.ByteResult;
import otp.result.NamedByteResult;
import otp.result.PairResult;
import otp.result.ParamsResult;

import java.util.ArrayList;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.activation.ActivationMethod;
import sdk.digipass.vasco.com.dpappsframework.core.deviceuid.DeviceFingerprintGenerator;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassInstanceGroup;

/**
 * Activation that preactivates the Digipass instance(s) to produce device codes,
 * then activates them from the server responses, collecting sequence numbers
 * and signatures.
 *
 */
public abstract class MultiDeviceActivation extends ActivationMethod {

    /**
     * Device codes produced by the preactivation, one per instance
     */
    private ArrayList<String> deviceCodes;

    /**
     * Created empty by activate and cleared and dropped to null by reset.
     */
    private ArrayList<String> instanceActivationMessages;

    /**
     * Dropped to null by reset.
     */
    private String licenseActivationMessage;

    /**
     * Signatures produced by the activation, one per instance
     */
    private ArrayList<String> signatures;

    /**
     * Sequence numbers produced by the activation, one per instance
     */
    private ArrayList<String> sequenceNumbers;

    /**
     * Activates the current Digipass instance from the server response.
     * @param instanceResponse the server response for the instance
     * @return the sequence number of the activated instance
     * @throws DPAPPSFrameworkException
     */
    private String activateInstance(String instanceResponse) throws DPAPPSFrameworkException {
        DPApplicationContext context = DPApplicationContext.getInstance();
        DigipassHolder holder = context.getDigipassHolder();

        // Request the deviceUID
        final String deviceUID = DeviceFingerprintGenerator.generateFingerprint(activationSecret);

        ParamsResult responseParamsResult = OtpFacade.parseParams(instanceResponse);

        // Any non-zero parse code is raised as the exception code, so the library error code
        // reaches the caller unchanged.
        if(responseParamsResult.getCode() != 0)
        {
            throw new DPAPPSFrameworkException(responseParamsResult.getCode());
        }

        ByteResult digipassActivationResult = 
                OtpFacade.checkResponse( this.digipass.getSeedBytes(), this.digipass.getSaltBytes(), 
                        responseParamsResult.getParams(), this.instanceId, deviceUID);

        if(digipassActivationResult.getCode() == 0)
        {
            // The secret key, state and ACTIVATED status are stored only on success. On failure
            // the instance keeps its earlier state.
            this.digipass.setSecretKey(digipassActivationResult.getSecret());
            this.digipass.setState(digipassActivationResult.getData());
            this.digipass.setStatus(Digipass.InstanceStatus.ACTIVATED);

            holder.storeDigipass(this.digipass);

            // The sequence number is cast to int and turned into decimal text, for example 7
            // becomes "7".
            return "" + (int)this.digipass.getDigipassProp().getSequenceNumber();
        }
        else
        {
            throw new DPAPPSFrameworkException(digipassActivationResult.getCode());
        }
    }

    /**
     * Preactivates the current Digipass instance from the server message.
     * @param instanceState the server message
     * @return the device code of the preactivated instance
     * @throws DPAPPSFrameworkException
     */
    private String preactivateInstance(String instanceState) throws DPAPPSFrameworkException {
        DPApplicationContext context = DPApplicationContext.getInstance();
        DigipassHolder holder = context.getDigipassHolder();

        // Request the deviceUID
        final String deviceUID = DeviceFingerprintGenerator.generateFingerprint(activationSecret);

        // Request the current timestamp
        long now = context.getCurrentTime();

        byte deviceProtectionType = context.getProtectionFlags();

        ParamsResult paramsResult = OtpFacade.parseParams(instanceState);

        if(paramsResult.getCode() != 0)
        {
            throw new DPAPPSFrameworkException(paramsResult.getCode());
        }

        // The activation key must be set before this call, because it is passed unchanged to
        // create the request.
        NamedByteResult digipassInstanceResult = 
                OtpFacade.createRequest(paramsResult.getParams(), this.activationKey, deviceUID,
                        deviceProtectionType, now);

        if( digipassInstanceResult.getCode() == 0 )
        {
            this.digipass.setSecretKey(digipassInstanceResult.getSecret());
            this.digipass.setState(digipassInstanceResult.getData());
            this.digipass.setStatus(Digipass.InstanceStatus.PREACTIVATED);

            holder.storeDigipass(this.digipass);

            // Take the server URL from the Digipass when none is set
            if(this.getServerUrl() == null || this.getServerUrl().isEmpty())
            {
                this.setServerUrl(this.digipass.getDigipassProp().getServerUrl());
            }

            // The name from the request result is returned as the device code.
            return digipassInstanceResult.getName();
        }
        else
        {
            throw new DPAPPSFrameworkException(digipassInstanceResult.getCode());
        }
    }

    /**
     * Activates the Digipass instance(s) from the server responses, one response
     * per protection type when the Digipass handles protection types.
     * @param messages the server responses
     * @throws DPAPPSFrameworkException
     */
    protected void activateInstances(ArrayList<String> messages) throws DPAPPSFrameworkException {

        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

        this.sequenceNumbers = new ArrayList<String>();
        this.signatures = new ArrayList<String>();

        // One response is taken per protection type, in the order of the protection types. Fewer
        // messages than protection types causes an IndexOutOfBoundsException.
        if (this.getDigipassHandlesProtectionType() == true)
        {
            int index = 0;
            String previousPT = this.digipass.getGroupCriterion();
            try
            {
                for( String currentPT : this.protectionTypes)
                {
                    // Set the current protection group to be used/modified by the digipass instance
                    ((DigipassInstanceGroup)this.digipass).setCurrentType(currentPT);

                    // Update the instance ID before activating the instance
                    this.setInstanceId(this.getParameters().get(currentPT));

                    String response = messages.get(index++);

                    // Activate the DIGIPASS instance
                    String sn = this.activateInstance(response);
                    this.sequenceNumbers.add(sn);
                    // Compute the OTP to be validated by the server
                    String sig = this.generateSignature(response);
                    this.signatures.add(sig);

                    // The holder status is set only after both the activation and the signature
                    // succeed for this type.
                    holder.setInstanceStatus(this.digipass, "1");

                    holder.setPasswordProtected(this.digipass, this.digipass.getDigipassProp().isEnabled());
                }
            }
            finally {
                // Always set  the previous PT
                ((DigipassInstanceGroup)this.digipass).setCurrentType(previousPT);
            }
        }
        else
        {
            // Only the first message is used here, and an empty list throws an exception.
            this.refreshInstanceId();

            String response = messages.get(0);

            // Activate the DIGIPASS instance
            String sn = this.activateInstance(response);
            this.sequenceNumbers.add(sn);
            // Compute the OTP to be validated by the server
            String sig = this.generateSignature(response);
            this.signatures.add(sig);

            holder.setInstanceStatus(this.digipass, "1");

            holder.setPasswordProtected(this.digipass, this.digipass.getDigipassProp().isEnabled());
        }
    }

    /**
     * Returns the first device code
     * @return the first device code, or an empty string if there is none
     */
    public String getDeviceCode()
    {
        // A null or empty list gives an empty string rather than an exception.
        if(null != this.deviceCodes && !this.deviceCodes.isEmpty())
        {
            return this.getDeviceCodes().get(0);
        }

        return "";
    }
    /**
     * Returns the device codes produced by the preactivation
     * @return the device codes
     */
    public ArrayList<String> getDeviceCodes()
    {
        // This is null before preactivation and after reset.
        return this.deviceCodes;
    }

    /**
     * Returns the first sequence number
     * @return the first sequence number, or an empty string if there is none
     */
    public String getSequenceNumber()
    {
        // A null or empty list gives an empty string rather than an exception.
        if(null != this.sequenceNumbers && !this.sequenceNumbers.isEmpty())
        {
            return this.getSequenceNumbers().get(0);
        }

        return "";
    }
    /**
     * Returns the sequence numbers produced by the activation
     * @return the sequence numbers
     */
    public ArrayList<String> getSequenceNumbers()
    {
        // This is null before activateInstances and after reset.
        return this.sequenceNumbers;
    }

    /**
     * Returns the signatures produced by the activation
     * @return the signatures
     */
    public ArrayList<String> getSignatures()
    {
        // This is null before activateInstances and after reset.
        return this.signatures;
    }

    /**
     * Generates a signature for the current Digipass instance from the server challenge
     * @param serverChallenge the server message
     * @return the signature
     * @throws DPAPPSFrameworkException
     */
    public String generateSignature(String serverChallenge) throws DPAPPSFrameworkException
    {
        DPApplicationContext context = DPApplicationContext.getInstance();
        DigipassHolder holder = context.getDigipassHolder();

        // Request the deviceUID and timestamp for OTP generation
        final String deviceUID = DeviceFingerprintGenerator.generateFingerprint(this.activationSecret);
        long now = context.getCurrentTime();

        ParamsResult responseParamsResult = OtpFacade.parseParams(serverChallenge);

        if(responseParamsResult.getCode() != 0)
        {
            throw new DPAPPSFrameworkException(responseParamsResult.getCode());
        }
        // The configured version is passed to code generation; it is not read from the Digipass
        // instance.
        int digipassVersion = this.getVersion();

        PairResult digipassCodeResult = 
                OtpFacade.generateCode( this.digipass.getSeedBytes(), this.digipass.getSaltBytes(), 
                        responseParamsResult.getParams(), this.instanceId, now, digipassVersion, deviceUID);

        if(digipassCodeResult.getCode() == 0)
        {
            // On success the new state is stored, so the next code is generated from the updated
            // state.
            this.digipass.setState(digipassCodeResult.getData());

            this.digipass.setStatus( Digipass.InstanceStatus.ACTIVATED);

            holder.storeDigipass(this.digipass);

            // Only the first part of the result pair is returned as the signature.
            return digipassCodeResult.getFirst();
        }
        else
        {
            throw new DPAPPSFrameworkException(digipassCodeResult.getCode());
        }
    }

    /**
     * Starts the activation and enables the multiple instances mode
     * @see startActivation
     * @throws DPAPPSFrameworkException
     */
    @Override
    protected void activate(String storageSecret, 
            String applicationId, String applicationIdentitySuffix,
            int iterationCount,
            String instanceId, 
            String applicationSecret, String applicationSecretSuffix) throws DPAPPSFrameworkException
    {
        super.activate(storageSecret, applicationId, applicationIdentitySuffix, iterationCount, 
                instanceId, applicationSecret, applicationSecretSuffix);
        // Multi-instance mode is turned on after super.activate, which itself sets multiInstance
        // back to false.
        this.setMultiInstance(true);
        this.instanceActivationMessages = new ArrayList<String>();
    }

    /**
     * Cleans up the representation of the objects to be reused for preactivation of a new Digipass
     */
    @Override
    public void reset() {
        // Each list is cleared before it is dropped, so a caller that still holds the same list
        // also sees it empty.
        if(null != this.deviceCodes && !this.deviceCodes.isEmpty())
        {
            this.deviceCodes.clear();
        }
        this.deviceCodes = null;

        if(null != this.signatures && !this.signatures.isEmpty())
        {
            this.signatures.clear();
        }
        this.signatures = null;

        if(null != this.sequenceNumbers && !this.sequenceNumbers.isEmpty())
        {
            this.sequenceNumbers.clear();
        }
        this.sequenceNumbers = null;

        this.licenseActivationMessage = null;

        if(null != this.instanceActivationMessages && !this.instanceActivationMessages.isEmpty())
        {
            this.instanceActivationMessages.clear();
        }
        this.instanceActivationMessages = null;

        // The parent reset runs last, after this class's own lists are dropped.
        super.reset();
    }

    /**
     * Preactivates the Digipass instance(s) from the server message, one device
     * code per protection type when the Digipass handles protection types.
     * @param protocolMessage Message obtained from the server
     * @throws DPAPPSFrameworkException
     */
    protected void preactivateDevices(String protocolMessage) throws DPAPPSFrameworkException
    {
        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

        // The list is replaced, so device codes from an earlier call are lost.
        this.deviceCodes = new ArrayList<String>();

        if (this.getDigipassHandlesProtectionType() == true)
        {
            String previousPT = this.digipass.getGroupCriterion();
            try 
            {
                for( String currentPT : this.protectionTypes)
                {
                    // Set the current protection group to be used/modified by the digipass instance
                    ((DigipassInstanceGroup)this.digipass).setCurrentType(currentPT);
                    // The same server message is used for every protection type, and each call
                    // adds one device code in the order of the protection types.
                    this.deviceCodes.add(this.preactivateInstance(protocolMessage));

                    holder.setInstanceStatus(this.digipass, "4");
                }
            }
            finally {
                // Always set  the previous PT
                ((DigipassInstanceGroup)this.digipass).setCurrentType(previousPT);
            }

        }
        else
        {
            this.deviceCodes.add(this.preactivateInstance(protocolMessage));

            holder.setInstanceStatus(this.digipass, "4");
        }
    }

}
