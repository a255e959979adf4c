/*
 * Holds one protected credential record: its two byte vectors, identifiers, status, type,
 * protection type and format version, and round-trips them through a JSON object. The field
 * constructors build a new record, while the JSON constructor restores every field from the map
 * that toJson writes, so the two must stay in step key by key. The three generate hooks pass
 * straight to the base class's activate, generateSigned and generateOtpWithOptions. The overridden
 * getters and setters expose the fields under the base class's names, such as the dynamic vector
 * as salt bytes and the protection type as group criterion, and the version selects how getPin
 * derives its value.
 */
package sdk.digipass.vasco.com.dpappsframework.core.digipass;

import app.crypto.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.deviceuid.DeviceFingerprintGenerator;
import sdk.digipass.vasco.com.dpappsframework.core.utils.DPExtraId;

public class DigipassInstance extends Digipass {
    
    /**
     * Each key constant is used both for writing in toJson and for reading in loadFromJson, so
     * changing one value stops records already stored from loading.
     */
    private static final String JSON_VERSION = XStrings.getVersionField();
    private static final String JSON_STATIC_VECTOR = XStrings.getStaticVectorKey();
    private static final String JSON_DYNAMIC_VECTOR = XStrings.getDynamicVectorKey();
    
    private static final String JSON_INSTANCE_ID = XStrings.getInstanceIdKey();
    private static final String JSON_SALT = XStrings.getSaltValueKey();
    private static final String JSON_POST_ACTIVATION_CRYPTO_APPLICATION_INDEX = XStrings.getPostActivationCryptoApplicationIndexKey();
    private static final String JSON_PROTECTION_TYPE = XStrings.getProtectionTypeKey();
    private static final String JSON_INSTANCE_TYPE = XStrings.getInstanceTypeKey();
    private static final String JSON_INSTANCE_STATUS = XStrings.getInstanceStatusKey();
    private static final String JSON_STORAGE_ID = XStrings.getStorageIdKey();
    private static final String JSON_GROUP_ID = XStrings.getGroupIdKey();
    private static final String JSON_PASSWORD_PROTECTED = XStrings.getPassProtectedFlag();
    
    
    /**
     * The field constructors never assign status, type or postActivationIndex, so a new record
     * keeps UNKNOWN, UNKNOWN and 0 until it is loaded from JSON or changed through a setter.
     */
    protected InstanceStatus instanceStatus = InstanceStatus.UNKNOWN;
    /**
     * staticVector is exposed as the seed bytes and replaced by setSecretKey, and dynamicVector is
     * exposed as the salt bytes and replaced by setState; both stay null after the field
     * constructors until those setters run.
     */
    protected byte[] staticVector;
    protected byte[] dynamicVector;
    protected InstanceType instanceType = InstanceType.UNKNOWN;
    protected String protectionType = DPExtraId.PROTECTION_TYPE_UNKNOWN;
    protected int postActivationIndex = 0;
    protected String salt;
    protected String instanceId;
    protected String storageId;
    protected String groupId;
    protected boolean passwordProtected;

    /**
     * Chooses the PIN scheme in getPin: 0 is the legacy fingerprint and 1 the current one.
     */
    private int version;
    
    public DigipassInstance(String storageId, String instanceId, String protectionType, String salt) {
        this.version = DigipassVersions.VERSION_1;
    	// set shared fields
        this.salt = salt;      
        // groupId starts equal to instanceId, and afterwards setInstanceId changes only groupId.
        this.instanceId = instanceId; //set default: same instanceId for both ids
        this.storageId = storageId;
        this.groupId = instanceId;
        
        this.protectionType = protectionType;
        this.passwordProtected = false;
    }
    
    public DigipassInstance(String storageId, String instanceId, String protectionType, String salt, int version) {
    	this(storageId, instanceId, protectionType, salt);
    	// Any int is accepted here; a value other than 0 or 1 fails only later, in getPin, with
    	// code -10000.
    	this.version = version;
    }
    
    public DigipassInstance(JSONObject json) throws DPAPPSFrameworkException {
        loadFromJson(json);
    }
    
    private void loadFromJson(JSONObject json) throws DPAPPSFrameworkException {
        try {
        	if (json.has(JSON_VERSION)) {
        		this.version = json.getInt(JSON_VERSION);
        	} else {
        		// recovered content without version, forcing legacy version: 0
        		this.version = 0;
        	}
            // Every key below is required: a missing one makes getString, getInt or getBoolean
            // throw JSONException, which becomes code -14702.
            staticVector = CryptoUtils.hexStringToBytes(json.getString(JSON_STATIC_VECTOR));
            dynamicVector = CryptoUtils.hexStringToBytes(json.getString(JSON_DYNAMIC_VECTOR));
            instanceId = json.getString(JSON_INSTANCE_ID);
            salt = json.getString(JSON_SALT);
            storageId = json.getString(JSON_STORAGE_ID);
            groupId = json.getString(JSON_GROUP_ID);
            passwordProtected = json.getBoolean(JSON_PASSWORD_PROTECTED);
            // Status and type are stored by enum name; a name with no matching constant makes
            // Enum.valueOf throw IllegalArgumentException, which the JSONException catch does not
            // convert.
            instanceStatus = Enum.valueOf(InstanceStatus.class, json.getString(JSON_INSTANCE_STATUS));
            instanceType = Enum.valueOf(InstanceType.class, json.getString(JSON_INSTANCE_TYPE));
            protectionType = json.getString(JSON_PROTECTION_TYPE);
            postActivationIndex = json.getInt(JSON_POST_ACTIVATION_CRYPTO_APPLICATION_INDEX);
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            throw new DPAPPSFrameworkException(-14702, e);
        }
    }

    @Override
    protected DigipassGenerationResponse generateChallengeResponse(String clientChallenge) throws DPAPPSFrameworkException {
        return activate(clientChallenge);
    }

    @Override
    protected DigipassGenerationResponse generateResponseWithData(String data, String clientChallenge) throws DPAPPSFrameworkException {
        return generateSigned(data, clientChallenge);
    }

    @Override
    protected DigipassGenerationResponse generateOtpWithMode(int flags, String clientChallenge, boolean hasExtraId) throws DPAPPSFrameworkException {
        return generateOtpWithOptions(flags, clientChallenge, hasExtraId);
    }

    @Override
    public byte[] getSaltBytes() {
        return dynamicVector;
    }

    @Override
    public String getPin() throws DPAPPSFrameworkException {
    	// Example: a record reloaded from JSON with no version key has version 0, so its PIN is
    	// the legacy fingerprint of its salt string.
    	switch (version) {
    		case DigipassVersions.VERSION_0:
    			return DeviceFingerprintGenerator.generateLegacyFingerprint(salt);
    		case DigipassVersions.VERSION_1:
    			return DeviceFingerprintGenerator.generateFingerprint(salt);
    		default:
    			throw new DPAPPSFrameworkException(-10000, new Throwable("Invalid digipass version"));
    	}
    }

    @Override
    public String getInstanceId() {
        // Returns groupId, the field setInstanceId writes, while getGroupId returns the instanceId
        // field; both hold the constructor's instanceId until setInstanceId runs.
        return groupId;
    }

    @Override
    public String getGroupId() {
        return instanceId;
    }

    @Override
    public InstanceStatus getStatus() {
        return instanceStatus;
    }

    @Override
    public String getGroupCriterion() {
        return protectionType;
    }

    @Override
    public byte[] getSeedBytes() {
        return staticVector;
    }

    @Override
    public String getStoreKey() {
        return storageId;
    }

	@Override
	public void setState(byte[] state) {
		this.dynamicVector = state;
	}

	@Override
	public void setInstanceId(String instanceId) {
		this.groupId = instanceId;
	}

	@Override
	public void setStatus(InstanceStatus status) {
		this.instanceStatus = status;
	}

	@Override
	public void setGroupCriterion(String groupCriterion) {
		this.protectionType = groupCriterion;
	}

	@Override
	public void setSecretKey(byte[] secretKey) {
		this.staticVector = secretKey;
	}

	/**
	 * Writes every key loadFromJson reads, version included, so a reloaded record keeps its PIN
	 * scheme; the vectors go out as hex and come back through hexStringToBytes. A JSONException
	 * becomes code -14701.
	 */
	@Override
	public JSONObject toJson() throws DPAPPSFrameworkException {
        JSONObject digipassJson = new JSONObject();
        try {
        	digipassJson.put(JSON_VERSION, version);
            digipassJson.put(JSON_INSTANCE_ID, instanceId);
            digipassJson.put(JSON_STORAGE_ID, storageId);
            
            
            digipassJson.put(JSON_GROUP_ID, groupId);
            digipassJson.put(JSON_PASSWORD_PROTECTED, passwordProtected);

            digipassJson.put(JSON_INSTANCE_STATUS, instanceStatus);
            digipassJson.put(JSON_INSTANCE_TYPE, instanceType);
            digipassJson.put(JSON_PROTECTION_TYPE, protectionType);
            digipassJson.put(JSON_POST_ACTIVATION_CRYPTO_APPLICATION_INDEX, postActivationIndex);
            digipassJson.put(JSON_SALT, salt);
            
            digipassJson.put(JSON_STATIC_VECTOR, CryptoUtils.toHex(staticVector));
            digipassJson.put(JSON_DYNAMIC_VECTOR, CryptoUtils.toHex(dynamicVector));
            
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            throw new DPAPPSFrameworkException(-14701, e);
        }

        return digipassJson;
    }

	/**
	 * DigipassStore persists a record through this string form.
	 */
	@Override
	public String toStorageString() throws DPAPPSFrameworkException {
		return toJson().toString();
	}
    
}
