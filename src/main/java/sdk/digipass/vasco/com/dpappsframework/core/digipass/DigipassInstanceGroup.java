/*
 * Bundles several credential records keyed by protection type and presents them as one, with
 * currentType choosing which record every getter and setter forwards to. loadFromJson rebuilds the
 * records from the array that toJson writes, and addInstance adds a record and makes it current.
 * Each generate hook runs first against the record for the protection type in DPApplicationContext
 * and returns that result. While the group is unified it then repeats the same operation on every
 * other record, dropping their results and logging their errors, and finally restores the type
 * that was current on entry.
 */
package sdk.digipass.vasco.com.dpappsframework.core.digipass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class DigipassInstanceGroup extends Digipass {
    
    public static final String JSON_IS_UNIFIED = XStrings.getIsUnifiedKey();
    public static final String JSON_CURRENT_TYPE = XStrings.getCurrentTypeKey();
    public static final String JSON_INSTANCES = XStrings.getInstanceListKey();
    
    /**
     * Decides whether the generate hooks repeat the operation on every other record after the
     * first.
     */
    private boolean instanceUnified = true;
    /**
     * Keyed by each record's getGroupCriterion, its protection type, so adding a second record
     * with the same type replaces the first. HashMap order is unspecified, so the order in which
     * the loops visit records and toJson writes them is too.
     */
    private HashMap<String, Digipass> instances;
    private String currentType;
    
    public DigipassInstanceGroup() {
        instances = new HashMap<>();
        // With no record added, getCurrentInstance returns null, so the forwarding methods need
        // addInstance first.
        currentType = "";
    }
    
    public DigipassInstanceGroup(String jsonString) throws DPAPPSFrameworkException {
        try {
            // A malformed string throws JSONException here and is reported with the same -14702
            // code that loadFromJson uses.
            JSONObject jsonObject = new JSONObject(jsonString);
            loadFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            throw new DPAPPSFrameworkException(-14702, e);
        }
    }
    
    private void loadFromJson(JSONObject json) throws DPAPPSFrameworkException {
        try {
            instances = new HashMap<>();
            instanceUnified = json.getBoolean(JSON_IS_UNIFIED);
            currentType = json.getString(JSON_CURRENT_TYPE);
            JSONArray jsonInstances = json.getJSONArray(JSON_INSTANCES);
            for (int i = 0; i < jsonInstances.length(); i++) {
                JSONObject jsonInstance = jsonInstances.getJSONObject(i);
                DigipassInstance instance = new DigipassInstance(jsonInstance);
                // A stored currentType that matches no record's protection type leaves
                // getCurrentInstance returning null after loading.
                instances.put(instance.getGroupCriterion(), instance);
            }        
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            throw new DPAPPSFrameworkException(-14702, e);
        }
    }

    @Override
    protected DigipassGenerationResponse generateChallengeResponse(String clientChallenge) throws DPAPPSFrameworkException {
        // origType is read through the current record, so one must be current on entry.
        String origType = getGroupCriterion();
        try{
            setCurrentType(DPApplicationContext.getInstance().getProtectionType());
            // The finally block cannot replace this return value, so when this call succeeds its
            // response is what the caller gets, after the other records have run.
            return activate(clientChallenge);
        } catch(DPAPPSFrameworkException ex) {
            // A failure on the context's record is only logged; once the finally block has run,
            // the method throws -14600 instead.
            printError(ex);
        } finally {
            // Example: records A, B and C with context type B: B runs and gives the result, A and
            // C then run with their results dropped, and the type current on entry is set again.
            if(isInstanceUnified()) {
                try{
                    for (String type : instances.keySet()) {
                        // The loop skips the type set from the app context, which already ran
                        // above, so every other type, the original one included, runs once.
                        if (!type.equalsIgnoreCase(DPApplicationContext.getInstance().getProtectionType())){
                            setCurrentType(type);
                            try {
                                activate(clientChallenge);
                            } catch (DPAPPSFrameworkException ex) {
                                printError(ex);
                            }
                        }
                    }
                } finally {
                    // Restoring origType keeps later getter calls on the record that was current
                    // on entry, whichever type the loop stopped on.
                    setCurrentType(origType);
                }
            }
        }
        throw new DPAPPSFrameworkException(-14600);
    }
    
    /**
     * Makes the added record current, so the forwarding methods address it straight away.
     */
    public void addInstance(Digipass instance) {
        instances.put(instance.getGroupCriterion(), instance);
        setCurrentType(instance.getGroupCriterion());
    }
    
    public Digipass getCurrentInstance() {
        return instances.get(currentType);
    }
    
    public boolean isInstanceUnified() {
        return instanceUnified;
    }

    public void setCurrentType(String type) {
        currentType = type;
    }
    
    /**
     * Only a change away from true takes effect: setInstanceUnified(false) followed by
     * setInstanceUnified(true) leaves the group not unified.
     */
    public void setInstanceUnified(boolean unified) {
        if (instanceUnified){
            instanceUnified = unified;
        }
    }

    @Override
    protected DigipassGenerationResponse generateResponseWithData(String data, String clientChallenge) throws DPAPPSFrameworkException {
        String origType = getGroupCriterion();
        try{
            setCurrentType(DPApplicationContext.getInstance().getProtectionType());
            return generateSigned(data, clientChallenge);
        } catch(DPAPPSFrameworkException ex) {
            printError(ex);
        } finally {
            if(isInstanceUnified()) {
                try{
                    for (String type : instances.keySet()) {
                        if (!type.equalsIgnoreCase(DPApplicationContext.getInstance().getProtectionType())){
                            setCurrentType(type);
                            try {
                                generateSigned(data, clientChallenge);
                            } catch (DPAPPSFrameworkException ex) { 
                                printError(ex);
                            }
                        }
                    }
                } finally {
                    setCurrentType(origType);
                }
            }
        }
        throw new DPAPPSFrameworkException(-14600);
    }

    @Override
    protected DigipassGenerationResponse generateOtpWithMode(int flags, String clientChallenge, boolean hasExtraId) throws DPAPPSFrameworkException {
        String origType = getGroupCriterion();
        try{
            setCurrentType(DPApplicationContext.getInstance().getProtectionType());
            return generateOtpWithOptions(flags, clientChallenge, hasExtraId);
        } catch(DPAPPSFrameworkException ex) {
            printError(ex);
        } finally {
            if(isInstanceUnified()) {
                try{
                    for (String type : instances.keySet()) {
                        if (!type.equalsIgnoreCase(DPApplicationContext.getInstance().getProtectionType())){
                            setCurrentType(type);
                            try {
                                generateOtpWithOptions(flags, clientChallenge, hasExtraId);
                            } catch (DPAPPSFrameworkException ex) { 
                                printError(ex);
                            }
                        }
                    }
                } finally {
                    setCurrentType(origType);
                }
            }
        }
        throw new DPAPPSFrameworkException(-14600);
    }
    
    //Getters
    @Override
    public byte[] getSaltBytes() {
        // Each getter and setter below forwards to the current record, so its result depends on
        // the last setCurrentType or addInstance call.
        return getCurrentInstance().getSaltBytes();
    }

    @Override
    public String getPin() throws DPAPPSFrameworkException {
        return getCurrentInstance().getPin();
    }

    @Override
    public String getInstanceId() {
        return getCurrentInstance().getInstanceId() ;
    }

    @Override
    public String getGroupId() {
        return getCurrentInstance().getGroupId();
    }

    @Override
    public InstanceStatus getStatus() {
        return getCurrentInstance().getStatus();
    }

    @Override
    public String getGroupCriterion() {
        return getCurrentInstance().getGroupCriterion();
    }

    @Override
    public byte[] getSeedBytes() {
        return getCurrentInstance().getSeedBytes();
    }

    @Override
    public String getStoreKey() {
        return getCurrentInstance().getStoreKey();
    }

	@Override
	public void setState(byte[] state) {
		getCurrentInstance().setState(state);
	}

	@Override
	public void setInstanceId(String instanceId) {
		getCurrentInstance().setInstanceId(instanceId);
	}

	@Override
	public void setStatus(InstanceStatus status) {
		getCurrentInstance().setStatus(status);
	}

	@Override
	public void setGroupCriterion(String groupCriterion) {
		getCurrentInstance().setGroupCriterion(groupCriterion);
	}

	@Override
	public void setSecretKey(byte[] secretKey) {
		getCurrentInstance().setSecretKey(secretKey);
	}

	/**
	 * Writes currentType as it is and each record's own JSON, the shape loadFromJson reads back;
	 * loading rebuilds every entry as a DigipassInstance, whatever class was added.
	 */
	@Override
	public JSONObject toJson() throws DPAPPSFrameworkException {
		JSONObject digipassJson = new JSONObject();
		try {
			digipassJson.put(JSON_IS_UNIFIED, isInstanceUnified());
			digipassJson.put(JSON_CURRENT_TYPE, currentType);

			JSONArray instancesJson = new JSONArray();
			for (String instanceType : instances.keySet()) {
				instancesJson.put(instances.get(instanceType).toJson());
			}
			digipassJson.put(JSON_INSTANCES, instancesJson);
		} catch (JSONException e) {
			e.printStackTrace(System.err);
			throw new DPAPPSFrameworkException(-14701, e);
		}

		return digipassJson;
	}

	@Override
	public String toStorageString() throws DPAPPSFrameworkException {
		return toJson().toString();
	}
    
}
