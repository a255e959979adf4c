/*
 * Defines the abstract base for a Digipass instance. Subclasses supply key material (seed and salt
 * bytes, PIN), identity (store key, group id, group criterion, instance id) and state, while the
 * shared methods feed that material to OtpFacade and wrap each result in a
 * DigipassGenerationResponse. The activate, signing and OTP paths follow one order: read seed,
 * salt and PIN, call the facade, pass the returned bytes to setState, then have the DigipassHolder
 * from DPApplicationContext persist this object. That final step throws unless the holder already
 * has a record for the instance. DigipassGenerationResponse and DigipassProp are non-static inner
 * classes, so each needs an enclosing Digipass to be built.
 */
package sdk.digipass.vasco.com.dpappsframework.core.digipass;

import otp.api.OtpFacade;
import otp.result.DataResult;
import otp.result.KeyResult;
import otp.result.PairResult;
import otp.result.ParamsResult;
import otp.result.StatusResult;
import otp.result.TextResult;
import app.tlv.CallParams;

import org.json.JSONObject;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.password.PasswordHolder;

public abstract class Digipass {

    /**
     * Result code that the facade reports for success; every code check in this class compares
     * against it.
     */
    public static final byte SUCCESS = (byte) 0x00;

    /**
     * Integer values of the crypto applications.
     */
    public static final int CRYPTO_APPLICATION_INDEX_APP_1 = 0x01;
    public static final int CRYPTO_APPLICATION_INDEX_APP_2 = 0x02;
    public static final int CRYPTO_APPLICATION_INDEX_APP_3 = 0x03;
    public static final int CRYPTO_APPLICATION_INDEX_APP_4 = 0x04;
    public static final int CRYPTO_APPLICATION_INDEX_APP_5 = 0x05;
    public static final int CRYPTO_APPLICATION_INDEX_APP_6 = 0x06;
    public static final int CRYPTO_APPLICATION_INDEX_APP_7 = 0x07;
    public static final int CRYPTO_APPLICATION_INDEX_APP_8 = 0x08;



    /**
     * Property value for instance status (activated)
     */
    public static final byte STATUS_ACTIVATED = 0x01;

    /**
     * Property value for instance status (not activated)
     */
    public static final byte STATUS_NOT_ACTIVATED = 0x00;

    /**
     * Property value for instance status (Locked)
     */
    public static final byte STATUS_LOCKED = 0x02;
    public static final byte STATUS_GENERATE_INVALID_OTP = 0x03;
    public static final byte STATUS_PRE_ACTIVATED = 0x04;
    public static final byte STATUS_POST_ACTIVATED = 0x05;

    /**
     * Returns digipass response based on the challenge input
     * @return digipass response
     */
    protected abstract DigipassGenerationResponse generateChallengeResponse(String challenge) throws DPAPPSFrameworkException;

    /**
     * Returns digipass response based on the challenge input
     * @return digipass response
     */
    protected DigipassGenerationResponse activate(String windowCode) throws DPAPPSFrameworkException {
        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

        // The window code is signed with the seed, salt and PIN. The returned data replaces the
        // instance state before storeDigipass persists it, so a failing getPin throws before any
        // state changes.
        KeyResult result = OtpFacade.signText(getSeedBytes(), getSaltBytes(), windowCode, getPin());
        setState (result.getData());
        holder.storeDigipass(this);
        return new DigipassGenerationResponse (result);
    }

    /**
     * Returns digipass response based on the challenge input
     * @return digipass response
     */
    public DigipassGenerationResponse generateWithData(String challenge, String signButtonStringInput) throws DPAPPSFrameworkException {
        // Public entry that hands the work to the subclass's generateResponseWithData.
        return generateResponseWithData(challenge, signButtonStringInput);
    }

    /**
     * Returns digipass response based on the challenge input
     * @return digipass response
     */
    protected abstract DigipassGenerationResponse generateResponseWithData(String challenge, String signButtonStringInput) throws DPAPPSFrameworkException;

    protected DigipassGenerationResponse generateSigned(String challenge, String signButtonStringInput) throws DPAPPSFrameworkException {
        DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

        byte[] seed = getSeedBytes();
        byte[] salt = getSaltBytes();
        // Read before the facade call and before setState, so the flag reflects the properties as
        // they were before this signature.
        boolean isPasswordProtected = getDigipassProp().isEnabled();
        DataResult result = OtpFacade.computeResponseText(seed, salt, challenge, signButtonStringInput, getPin());
        setState (result.getData());
        // The instance is marked protected when its properties already reported enabled or when
        // the computation returned SUCCESS. For example, enabled=false with code 0x00 gives true,
        // and enabled=false with any other code gives false. setPasswordProtected throws if the
        // holder has no record for this instance.
        holder.setPasswordProtected(this,isPasswordProtected || result.getCode() == SUCCESS);
        holder.storeDigipass(this);
        return new DigipassGenerationResponse(result);
    }

    public String processSecureMessage(CallParams scmCallParms) throws DPAPPSFrameworkException {
        // Starts activation from a secure-channel message and returns the facade's text, or null
        // for any non-SUCCESS code. Unlike the other paths, it neither calls setState nor stores
        // the instance.
        TextResult tOtpResponse = OtpFacade.startActivation(getSeedBytes(), getSaltBytes(), scmCallParms, getPin());
        if (tOtpResponse.getCode() != SUCCESS) return null;
        return tOtpResponse.getText();
    }

    protected abstract DigipassGenerationResponse generateOtpWithMode(int mode , String timeInterval, boolean areTransactionParamsDisplayed) throws DPAPPSFrameworkException;

    /**
     * Builds an OTP with the given digit count. The password comes from derivePassword, the time
     * from the context, and the time-interval string must first parse into CallParams.
     */
    protected DigipassGenerationResponse generateOtpWithOptions(int digits, String timeInterval, boolean includeTxParams) throws DPAPPSFrameworkException {
        DPApplicationContext context = DPApplicationContext.getInstance();
        DigipassHolder holder = context.getDigipassHolder();
        byte[] seed = getSeedBytes();
        byte[] salt = getSaltBytes();

        String passwordRef = derivePassword(context);
        long dataTime = context.getCurrentTime();

        ParamsResult resultParams =  OtpFacade.parseParams(timeInterval);

        // A parse failure returns at once with the parse result's code, cause and params, before
        // any state change or save.
        if (resultParams.getCode()!= SUCCESS) {
            return new DigipassGenerationResponse(resultParams);
        }
        CallParams params = resultParams.getParams();

        PairResult result;
        // With transaction parameters, the typed variant is used and also receives the context's
        // triggering method byte; otherwise generateCode takes the same inputs without it.
        if (includeTxParams) {
            byte triggeringMethod = context.getTriggeringMethod();
            result = OtpFacade.generateTypedCode(seed, salt, params, passwordRef, dataTime, digits, getPin(), triggeringMethod);
        }
        else
            result = OtpFacade.generateCode(seed, salt, params, passwordRef, dataTime, digits, getPin());
        // The instance is saved even when the facade result code is not SUCCESS; the code travels
        // back only inside the response.
        setState(result.getData());
        holder.storeDigipass(this);
        return new DigipassGenerationResponse (result);
    }

    /**
     * Returns digipass response for the given input
     * @return digipass response
     */
    public DigipassGenerationResponse generateOtp(int otpMode, String timeAsString) throws DPAPPSFrameworkException {
        // Always passes false for transaction parameters; how the mode shapes the result is left
        // to the subclass.
        return generateOtpWithMode(otpMode, timeAsString, false);
    }

    /**
     * Returns  digipass properties
     * @return digipass properties
     */
    public DigipassProp getDigipassProp() {
        // Derives fresh properties on each call from the seed and salt via deriveKey and pairs
        // them with the subclass's current status; nothing is cached.
        byte[] seed = getSeedBytes();
        byte[] salt = getSaltBytes();
        StatusResult info = OtpFacade.deriveKey(seed, salt);
        return new DigipassProp(info, getStatus());
    }

    public abstract  byte[] getSaltBytes();

    public abstract String getGroupCriterion();

    public abstract String getPin() throws DPAPPSFrameworkException;

    public abstract String getInstanceId();

    public abstract String getGroupId();

    public abstract String getStoreKey();

    public abstract InstanceStatus getStatus();

    public abstract byte[] getSeedBytes();

    /**
     * Prints stack trace of the error
     */
    protected void printError(DPAPPSFrameworkException error) {
        error.printStackTrace(System.err);
    }

    public abstract  void setState (byte[] da);

    /**
     * Chooses the extra id for the password lookup: the group criterion when the context has
     * protection enabled, otherwise the password holder's default extra id. The lookup also keys
     * on the store key and group id.
     */
    private String derivePassword(DPApplicationContext context) {
        PasswordHolder passwordHolder = context.getPasswordHolder();
        String criterion = context.isProtectionEnabled() ? getGroupCriterion() : passwordHolder.getDefaultExtraId();
        return passwordHolder
                .getPasswordForExtraId(getStoreKey(), getGroupId(), criterion);
    }

    public abstract void setSecretKey (byte[] da);

    public abstract void setInstanceId (String s);

    public abstract void setStatus (InstanceStatus status);

    public abstract void setGroupCriterion (String groupCriterion);

    public abstract JSONObject toJson() throws DPAPPSFrameworkException;

    public abstract String toStorageString() throws DPAPPSFrameworkException;

    public DigipassGenerationResponse generateResponse(String challenge) throws DPAPPSFrameworkException {
        // Public entry that hands the challenge to the subclass's generateChallengeResponse.
        return generateChallengeResponse(challenge);
    }


    /**
     * Instance types of a digipass
     */
    public  enum  InstanceType {
        UNKNOWN ((byte) 0x00),
        MDA ((byte) 0x01),
        MDA_SECURE_CHANNEL ((byte) 0x02),
        STD ((byte) 0x03) ;

        private byte numVal;

        InstanceType(byte numVal) {
            this.numVal = numVal;
        }
    }

    /**
     * Type returned by getStatus and carried by DigipassProp. DigipassHolder writes UNKNOWN's name
     * as the status string of a newly created record.
     */
    public  enum  InstanceStatus {
        UNKNOWN ((byte) 0x00),
        PREACTIVATED ((byte) 0x01),
        ACTIVATED ((byte) 0x02),
        POSTACTIVATED ((byte) 0x03) ;

        private byte numVal;

        InstanceStatus(byte numVal) {
            this.numVal = numVal;
        }
    }

    /**
     * Class to represent digipass response data
     */
    public class DigipassGenerationResponse {


        /**
         * Each constructor sets only the fields its result type offers; fields it does not set
         * keep Java defaults (null or 0).
         */
        protected String token;
        protected int resultCode;
        protected int sequence;
        protected int flags;
        protected String challenge;
        protected Throwable error;

        /**
         * Set only from a ParamsResult, which is the parse-failure path of generateOtpWithOptions.
         */
        private CallParams secureChannelMessage;

        /**
         * Only this form carries text: first becomes token and second becomes challenge, while
         * version and offset become sequence and flags.
         */
        public DigipassGenerationResponse(PairResult pair) {
            resultCode = pair.getCode();
            sequence = pair.getVersion();
            flags = pair.getOffset();
            token = pair.getFirst();
            challenge = pair.getSecond();
            error = pair.getCause();
        }

        /**
         * A DataResult gives no token, so getToken returns null for responses from generateSigned.
         */
        public DigipassGenerationResponse(DataResult data) {
            resultCode = data.getCode();
            sequence = data.getVersion();
            flags = data.getOffset();
            error = data.getCause();
        }

        /**
         * Keeps only code, cause and parsed params, so sequence and flags stay 0 and token stays
         * null.
         */
        public DigipassGenerationResponse(ParamsResult params) {
            resultCode = params.getCode();
            error = params.getCause();
            secureChannelMessage = params.getParams();
        }

        /**
         * Fills the same fields as the DataResult form; used by activate, whose responses also
         * have a null token.
         */
        public DigipassGenerationResponse(KeyResult key){
            resultCode = key.getCode();
            sequence = key.getVersion();
            flags = key.getOffset();
            error = key.getCause();
        }

        public String getToken() {
            return token;
        }

        public int getResultCode() {
            return resultCode;
        }
    }


    /**
     * Class to represent Digipass Properties
     */
    public class DigipassProp {

        /**
         * Property values are read from the StatusResult on every getter call, while status is the
         * value captured when the object was built.
         */
        StatusResult info;
        InstanceStatus status;

        public DigipassProp(StatusResult info, InstanceStatus status) {
            this.info = info;
            this.status = status;
        }

        public byte getType() {
            return info.getFormat();
        }

        public String getLabel() {
            return info.getLabel();
        }

        public InstanceStatus getStatus() {
            return status;
        }

        public boolean isEnabled() {
            // generateSigned reads this validity as the earlier password-protection flag.
            return info.isValid();
        }

        public byte getSequenceNumber() {
            return info.getSequenceNumber();
        }

        /**
         * The properties hold no server URL.
         */
        public String getServerUrl() {
            return null;
        }
    }
}
