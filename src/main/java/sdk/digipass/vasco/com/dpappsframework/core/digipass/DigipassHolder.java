/*
 * Keeps the device's index of Digipass stores and instance records in memory and persists it as
 * one JSON string under a fixed key in a Storage. Each store is known by id with its own salt and
 * iteration count, and maps group ids to lists of InstanceRecord, whose id joins group id and
 * group criterion. DigipassStore and DigipassInstanceGroup objects are created lazily and cached
 * per store. Construction runs load, which resets every map through initStorage and then refills
 * them from the stored JSON. Most public writes then rebuild the whole JSON and store it when
 * writing is enabled, but registerStore does not save. A store must be registered or loaded before
 * instances in it can be created, read or removed, or those calls fail with -14401.
 */
package sdk.digipass.vasco.com.dpappsframework.core.digipass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.storage.Storage;
import sdk.digipass.vasco.com.dpappsframework.core.utils.DPExtraId;

public class DigipassHolder {

//Json key strings
    private static final String JSON_HOLDER_NAME = XStrings.getHolderNameKey();

    /**
     * Key names for the stored JSON come from XStrings; changing them would make previously
     * written data fail to load with -14405.
     */
    private static final String JSON_STORAGES = XStrings.getStoragesKey();
    private static final String JSON_SALT = XStrings.getSaltKey();
    private static final String JSON_ITERATION_COUNT = XStrings.getIterationCountKey();
    private static final String JSON_INSTANCES = XStrings.getInstancesKey();
    private static final String JSON_STATUS = XStrings.getStatusFieldKey();
    private static final String JSON_ID = XStrings.getIdKey();
    private static final String JSON_PASSWORD_PROTECTED = XStrings.getPassProtectedKey();

    //Debug log name
    private String TAG = DigipassHolder.class.getName();

    //Class variables
    String holderName;
    /**
     * Store ids in registration or load order, which storesToJson keeps. Every id here also has
     * entries in saltByStore, iterationCountByStore and instancesByStore, and later lookups rely
     * on that.
     */
    List<String> storeIds;
    HashMap<String,String> saltByStore;
    HashMap<String,Integer> iterationCountByStore;
    /**
     * Maps store id to group id to records; a group's list holds one record per group criterion
     * used in that group.
     */
    HashMap<String, HashMap<String,ArrayList<InstanceRecord>>> instancesByStore;
    /**
     * Cache of DigipassStore objects, filled by getOrCreateStore.
     */
    HashMap<String,DigipassStore> stores;
    /**
     * Cache of DigipassInstanceGroup objects per store and group id, filled by create and read
     * calls and cleared by removeDigipass.
     */
    HashMap<String,HashMap<String,DigipassInstanceGroup>> instanceGroupsByStore;
    /**
     * Replaced on every initStorage call. loadFromStorage reads nothing while this is null.
     */
    private Storage storageHolder;
    /**
     * Set to true by every initStorage call, so reload undoes an earlier setWriteEnabled(false).
     */
    private boolean writeEnabled;
    /**
     * Version handed to each DigipassInstance made by createDigipassInGroup; it starts at 1, and
     * resetDigipassVersion puts it back there.
     */
    private int currentDigipassVersion = 1;

    /**
     * Storage key under which the whole holder JSON is read and written.
     */
    private final String digipassHolderKey = XStrings.getDigipassHolderKeyName();


    /**
     * Parameters of the holder's own Storage, separate from the per-store salts and iteration
     * counts.
     */
    private int iterationCount;
    private String salt;

    /**
     * Static, so all DigipassHolder objects share it. Each constructor call replaces it, and
     * initStorage on any holder opens the file id set last.
     */
    private static String fileName;

    /**
     * Holds the in-memory representation of digipass-holder file, which retains the device instances and their status.
     * The whole map is written to the file upon modification of an instance (or several instances).
     */
    private DigipassHolder() {
    }

    /**
     * Creates a holder object and loads it from storage-file
     */
    public DigipassHolder(int iterationCount, String salt, String storageFileId) throws DPAPPSFrameworkException {
        this.iterationCount = iterationCount;
        this.salt = salt;
        fileName = storageFileId;
        load(false);
    }

    /**
     * Converts a holder-instance to json-object
     * @return the instance-as-Json object
     */
    private JSONObject instanceToJson(InstanceRecord instance) throws JSONException {
        // Only id, status and the protection flag are written; the group id and criterion are
        // recovered from the id when loading.
        JSONObject o = new JSONObject();
        o.put(JSON_ID, instance.instanceID);
        o.put(JSON_STATUS, instance.instanceStatus);
        o.put(JSON_PASSWORD_PROTECTED, instance.passwordProtected);
        return o;
    }

    /**
     * Converts an instance-list to json-object
     * @return the instance list as Json object
     */
    private JSONArray instancesToJson(ArrayList<InstanceRecord> instances, JSONArray targetArray) throws JSONException {
        // if target (json-array) is null, create one
        if (targetArray == null) {
            targetArray = new JSONArray();
        }
        // fill target (json-array)
        for (InstanceRecord instance: instances) {
            // Appending to the caller's array lets instancesForStoreToJson merge all groups into
            // one flat list.
            targetArray.put(instanceToJson(instance));
        }
        return targetArray;
    }

    /**
     * Generates json array for storage instances.
     * @return the array
     */
    private JSONArray instancesForStoreToJson(String storeKey) throws JSONException {
        // create json array
        JSONArray a = new JSONArray();

        // iterate over all instance-groups of the store
        HashMap<String,ArrayList<InstanceRecord>> groupMap = instancesByStore.get(storeKey);
        // A store with no group map yields an empty array, and groups are flattened in HashMap
        // iteration order.
        if (groupMap != null) {
            for (String groupID : groupMap.keySet()) {
                ArrayList<InstanceRecord> instances = groupMap.get(groupID);
                instancesToJson(instances, a);
            }
        }
        return a;
    }

    /**
     * Converts the holder's stores to a Json array
     * @return the stores
     */
    private JSONArray storesToJson() throws JSONException {
        // create json array
        JSONArray a = new JSONArray();

        // iterate over all holder's key stores
        for (String storeKey: this.storeIds) {
            // Each store object carries its id, salt, iteration count and flattened instance list.
            JSONObject store = new JSONObject();
            store.put(JSON_ID, storeKey);
            store.put(JSON_SALT, this.saltByStore.get(storeKey));
            store.put(JSON_ITERATION_COUNT, this.iterationCountByStore.get(storeKey));
            store.put(JSON_INSTANCES, instancesForStoreToJson(storeKey));
            a.put(store);
        }

        return a;
    }

    /**
     * Saves changes in holder-file (iff the holder is write-enabled)
     */
    private void saveIfWriteEnabled() throws DPAPPSFrameworkException {
        // With writing disabled, in-memory changes stay unsaved. A JSONException while serialising
        // becomes -14400.
        if (isWriteEnabled()) {
            try {
                String buffer = toJsonString();
                storageHolder.storeString(digipassHolderKey,buffer);
            } catch (JSONException e) {
                throw new DPAPPSFrameworkException(-14400, e);
            }
        }
    }

    /**
     * Throws an exception (iff) the instance does not exist
     */
    private void assertInstanceExists(String storeKey, InstanceRecord instance) throws DPAPPSFrameworkException {
        // The group list is found by exact map key, then the id is matched ignoring case. For
        // example, a record id G1<sep>abc is found by a probe with group G1 and criterion ABC, but
        // not by one with group g1. A missing store, group or id throws -14403.
        ArrayList<InstanceRecord> instances = findInstances(storeKey, instance);
        if (instances != null) {
            for (InstanceRecord rec: instances) {
                if (rec.instanceID.equalsIgnoreCase(instance.instanceID)) return;
            }
        }
        throw new DPAPPSFrameworkException(-14403);
    }

    /**
     * Throws an exception (iff) the specified digipass does not exist
     */
    private void assertDigipassExists(Digipass dp) throws DPAPPSFrameworkException {
        String storeKey = dp.getStoreKey();
        String groupId = dp.getGroupId();
        String instanceId = dp.getInstanceId();
        String groupCriterion = dp.getGroupCriterion();
        // The probe puts the instance id in the group-id slot, so its record id is the instance
        // id, separator and criterion joined.
        InstanceRecord instance = new InstanceRecord(instanceId, groupCriterion, null, false);
        assertInstanceExists(storeKey,instance);
    }

    private void assertInstanceAbsent(String storeKey, InstanceRecord instance) throws DPAPPSFrameworkException {
        // The reverse of assertInstanceExists: throws -14402 when the group already holds a record
        // with the same id, ignoring case.
        ArrayList<InstanceRecord> instances = findInstances(storeKey, instance);
        if (instances != null) {
            for (InstanceRecord rec: instances) {
                if (rec.instanceID.equalsIgnoreCase(instance.instanceID)) {
                    throw new DPAPPSFrameworkException(-14402);
                }
            }
        }
    }

    private void assertStoreExists(String storeKey) throws DPAPPSFrameworkException {
        // An unknown store id throws -14401.
        if (this.storeIds.contains(storeKey) == false) {
            throw new DPAPPSFrameworkException(-14401);
        }

    }

    private void loadFromJson(JSONObject root) throws JSONException, DPAPPSFrameworkException {
        // getString and getJSONArray throw JSONException when a key is missing, and
        // loadFromStorage turns that into -14405.
        this.holderName = root.getString(JSON_HOLDER_NAME);
        JSONArray array = root.getJSONArray(JSON_STORAGES);
        loadStores(array);
    }

    private void loadFromStorage() throws DPAPPSFrameworkException {
        try {
            // A missing storage or an absent key leaves the freshly reset maps empty, so a first
            // run starts with no stores.
            if (storageHolder != null && storageHolder.tryGetString(digipassHolderKey)) {
                String json = storageHolder.getString(digipassHolderKey);
                loadFromJson(new JSONObject(json));
            }
        } catch (JSONException e) {
            throw new DPAPPSFrameworkException(-14405,e);
        }
    }

    private void loadInstances(String storeKey, JSONArray jsonInstances) throws JSONException {
        ArrayList<InstanceRecord> instances = new ArrayList<InstanceRecord>();
        // Records are rebuilt with the three-argument constructor, which splits each stored id
        // back into group id and criterion.
        for (int i=0; i<jsonInstances.length(); i++) {
            JSONObject j_instance = jsonInstances.getJSONObject(i);
            String instanceId = j_instance.getString(JSON_ID);
            String status = j_instance.getString(JSON_STATUS);
            boolean isPasswordProtected = j_instance.getBoolean(JSON_PASSWORD_PROTECTED);

            InstanceRecord instance = new InstanceRecord(instanceId, status, isPasswordProtected);
            instances.add(instance);
        }
        // Gives the store a group map even when its instance list is empty; createDigipassInGroup
        // and listGroupIds depend on it.
        if (instancesByStore.containsKey(storeKey) == false) {
            instancesByStore.put(storeKey,new HashMap<String,ArrayList<InstanceRecord>>());
        }
        HashMap<String,ArrayList<InstanceRecord>> groupMap = instancesByStore.get(storeKey);
        for (InstanceRecord instance: instances) {
            String groupId = instance.groupID;
            // An id without the separator leaves groupID null, and HashMap accepts a null key, so
            // such records collect under null.
            if (groupMap.containsKey(groupId) == false) {
                groupMap.put(groupId, new ArrayList<InstanceRecord>());
            }
            groupMap.get(groupId).add(instance);
        }
    }
    
    private void loadStores(JSONArray jsonStores) throws JSONException {
        for (int i=0; i<jsonStores.length(); i++) {
            JSONObject jsonStore = jsonStores.getJSONObject(i);
            String key = jsonStore.getString(JSON_ID);
            // A repeated id in the JSON is appended to storeIds again, while the maps keep the
            // later values.
            this.storeIds.add(key);
            String digipassSalt = jsonStore.getString(JSON_SALT);
            this.saltByStore.put(key,digipassSalt);
            int digipassIterations = jsonStore.getInt(JSON_ITERATION_COUNT);
            this.iterationCountByStore.put(key,digipassIterations);
            JSONArray jsonInstances = jsonStore.getJSONArray(JSON_INSTANCES);
            loadInstances(key,jsonInstances);
        }
    }

    private ArrayList<InstanceRecord> findInstances(String storeKey, InstanceRecord instance) {
        ArrayList<InstanceRecord> instances = null;
        // Returns null when the store is unknown or has no list for the probe's group id; callers
        // treat null as not found.
        if (this.instancesByStore.containsKey(storeKey)) {
            instances = this.instancesByStore.get(storeKey).get(instance.groupID);
        }
        return instances;
    }

    private InstanceRecord findInstance(String storeKey, String groupId, String groupCriterion) throws DPAPPSFrameworkException {
        // Both checks run first, so a missing store throws -14401 and a missing record throws
        // -14403. The loop then returns the stored record object itself, so a caller's change to
        // it shows up in the next save.
        assertStoreExists(storeKey);
        InstanceRecord instance = new InstanceRecord(groupId, groupCriterion,null, false);
        assertInstanceExists(storeKey, instance);

        ArrayList<InstanceRecord> instances = findInstances(storeKey, instance);

        if (instances != null) {
            for (InstanceRecord rec: instances) {
                if (rec.instanceID.equalsIgnoreCase(instance.instanceID)) {
                    instance = rec;
                    return instance;
                }
            }
        }
        return null;
    }

    /**
     * Uses the digipass's group id and criterion, whereas assertDigipassExists uses its instance
     * id.
     */
    private InstanceRecord findInstanceFor(Digipass dp) throws DPAPPSFrameworkException {
        String storeKey = dp.getStoreKey();
        String groupId = dp.getGroupId();
        String groupCriterion = dp.getGroupCriterion();
        return findInstance(storeKey, groupId, groupCriterion);
    }

    private void load(boolean write) throws DPAPPSFrameworkException {
        // initStorage resets all in-memory state before the JSON is read, and its errors pass
        // through without further wrapping.
        initStorage(write);
        try {
            loadFromStorage();
        } catch (DPAPPSFrameworkException e) {
            // Any error from reading is reported as -14405; an existing -14405 is rethrown as is,
            // not nested.
            if (e.getErrorCode() == -14405) {
                throw e;
            } else {
                throw new DPAPPSFrameworkException(-14405,e);
            }
        }
    }

    private DigipassStore getOrCreateStore(String storeKey) throws DPAPPSFrameworkException {
        // Only ids in storeIds may have a store. The first request builds a DigipassStore from the
        // saved salt and iteration count and caches it, and later requests return the cached
        // object.
        if (this.storeIds.contains(storeKey)) {
            if (this.stores.containsKey(storeKey) == false) {
                String salt = this.saltByStore.get(storeKey);
                int iterations = this.iterationCountByStore.get(storeKey);
                DigipassStore store = new DigipassStore(iterations, salt, storeKey);
                this.stores.put(storeKey, store);
                return store;
            } else if (this.stores.containsKey(storeKey)) {
                return this.stores.get(storeKey);
            }
        }

        throw new DPAPPSFrameworkException(-14401);
    }

    private String toJsonString() throws JSONException {
        JSONObject root = new JSONObject();
        root.put(JSON_HOLDER_NAME, holderName);
        root.put(JSON_STORAGES, storesToJson());
        return root.toString();
    }


    /*************************
     * Public Config Methods *
     *************************/

    public void setDigipassVersion(int version) {
        // Affects only instances created afterwards by createDigipassInGroup.
        this.currentDigipassVersion = version;
    }

    /**************************
     * Public Write Interface *
     **************************/

    public void setWriteEnabled(boolean isWriteEnabled) {
        // Cleared again by the next initStorage or reload.
        writeEnabled = isWriteEnabled;
    }

    public void storeDigipass(Digipass dp) throws DPAPPSFrameworkException {
        if (dp != null) {
            // A null digipass is ignored. The record must exist (else -14403) and the store must
            // be registered (else -14401) before the store saves the instance. The holder index is
            // rewritten after that.
            assertDigipassExists(dp);
            String dpStoreId = dp.getStoreKey();
            DigipassStore store = getOrCreateStore(dpStoreId);
            store.saveInstance(dp, isWriteEnabled());
            saveIfWriteEnabled();
        }
    }

    public void setPasswordProtected(Digipass dp, boolean isPasswordProtected) throws DPAPPSFrameworkException {
        if (dp != null) {
            InstanceRecord rec = findInstanceFor(dp);
            if (rec != null) {
                // Changes the live record, so the new flag appears in the next JSON written; with
                // writing disabled it stays in memory only.
                rec.passwordProtected = isPasswordProtected;
                saveIfWriteEnabled();
            }
        }
    }

    public void setInstanceStatus(Digipass dp, String status) throws DPAPPSFrameworkException {
        if (dp != null) {
            InstanceRecord rec = findInstanceFor(dp);
            if (rec != null) {
                // Same pattern as setPasswordProtected; the status string is stored as given.
                rec.instanceStatus = status;
                saveIfWriteEnabled();
            }
        }
    }
    public Digipass createDigipass(String storeKey, String secretKey, String groupId) throws DPAPPSFrameworkException {
        // Uses DPExtraId.PROTECTION_TYPE_UNKNOWN as the group criterion.
        return createDigipassInGroup(storeKey, secretKey, groupId, DPExtraId.PROTECTION_TYPE_UNKNOWN);
    }

    public Digipass createDigipassInGroup(String storeKey, String secretKey, String groupId, String groupCriterion) throws DPAPPSFrameworkException {
        assertStoreExists(storeKey);

        DigipassStore store = getOrCreateStore(storeKey);
        // String concatenation turns a null criterion into null text, and the status saved is the
        // enum name UNKNOWN. The record id joins the two, so group g1 and criterion c give
        // g1<sep>c.
        InstanceRecord instanceRecord = new InstanceRecord(groupId, "" + groupCriterion,
                "" + String.valueOf(Digipass.InstanceStatus.UNKNOWN), false);
        // The same id, ignoring case, throws -14402, while another criterion in the same group
        // passes and joins the existing group.
        assertInstanceAbsent(storeKey, instanceRecord);

        // Registered and loaded stores always have a group map, so storeMap is not null here.
        HashMap<String,ArrayList<InstanceRecord>> storeMap = instancesByStore.get(storeKey);
        ArrayList<InstanceRecord> instances = storeMap.get(instanceRecord.groupID);
        if (instances == null) {
            instances = new ArrayList<InstanceRecord>();
            storeMap.put(instanceRecord.groupID,instances);}

        HashMap<String,DigipassInstanceGroup> groupMap = this.instanceGroupsByStore.get(storeKey);
        if (groupMap == null) {
            groupMap = new HashMap<String,DigipassInstanceGroup>();
            instanceGroupsByStore.put(storeKey, groupMap);
        }

        DigipassInstanceGroup dpGroup = groupMap.get(instanceRecord.groupID);
        // A new group takes its unified setting from whether the password holder is enabled; an
        // existing group keeps its own.
        if (dpGroup == null) {
            dpGroup = new DigipassInstanceGroup();
            boolean unifiedSetting = DPApplicationContext.getInstance().getPasswordHolder().isEnabled();
            dpGroup.setInstanceUnified(unifiedSetting);
        }

        // The instance gets the holder's current version, and its instance id is then set to the
        // group id.
        Digipass instance = new DigipassInstance(storeKey, groupId, groupCriterion, secretKey, currentDigipassVersion);

        instance.setStatus(Digipass.InstanceStatus.UNKNOWN);
        instance.setInstanceId(groupId);

        dpGroup.addInstance(instance);
        // The store writes the instance, then the new record is added to memory and the index is
        // rewritten.
        store.saveInstance(dpGroup, isWriteEnabled());

        // Memory is updated only after saveInstance returns, so an exception there adds no record
        // and no cached group, though an empty list or map created above may remain.
        groupMap.put(instanceRecord.groupID, dpGroup);
        instances.add(instanceRecord);
        saveIfWriteEnabled();

        // The group object is returned, not the single new instance.
        return dpGroup;
    }

    public void registerStore(String storeKey, String salt, int iterations) throws DPAPPSFrameworkException {
        // if there is no store with that key, create a new one
        if (!this.storeIds.contains(storeKey)) {
            // The new store stays in memory only until a later write calls saveIfWriteEnabled.
            this.storeIds.add(storeKey);
            this.saltByStore.put(storeKey, salt);
            this.iterationCountByStore.put(storeKey, iterations);
            // Every new id gets an empty group map, which createDigipassInGroup and listGroupIds
            // need.
            this.instancesByStore.put(storeKey, new HashMap<>());
        } else {
            // if there are store-parameters different from already known ones, an error has occured
            String knownSalt = this.saltByStore.get(storeKey);
            // Salts are compared ignoring case, and two nulls match. For example, a stored AB with
            // a given ab passes, while a given null with a stored AB throws -14404.
            if ((salt != null && !salt.equalsIgnoreCase(knownSalt)) || (salt == null && knownSalt != null)) {
                throw new DPAPPSFrameworkException(-14404);
            }
            int knownIterations = this.iterationCountByStore.get(storeKey);
            // Any difference in iteration count also throws -14404.
            if (knownIterations != iterations) {
                throw new DPAPPSFrameworkException(-14404);
            }
        }

        // finally create store
        getOrCreateStore(storeKey);
    }

    public void removeDigipass (String storeKey, String groupId, String groupCriterion) throws DPAPPSFrameworkException {
        // Loading the group first makes an unknown store or record throw before anything is
        // removed.
        Digipass currentDigipass = getDigipassGroup(storeKey, groupId, groupCriterion);
        DigipassStore store = getOrCreateStore(storeKey);
        // Built only to get the group key; the criterion does not affect which entries are
        // dropped.
        InstanceRecord rec = new InstanceRecord(groupId, "" + groupCriterion, null, false);
        String groupKey =  rec.groupID;

        HashMap<String,DigipassInstanceGroup> groupMap = this.instanceGroupsByStore.get(storeKey);
        store.removeInstance(currentDigipass);

        if (groupMap != null && groupMap.containsKey(groupKey)){
            groupMap.remove(groupKey);
        }

        if (instancesByStore.containsKey(storeKey)) {
            // The whole group list is dropped, so records for every criterion in the group leave
            // the index, not only the one named.
            instancesByStore.get(storeKey).remove(groupKey);
        }
        saveIfWriteEnabled();
    }

    public void removeDigipassInstance (Digipass dp) throws DPAPPSFrameworkException {
        // Removes by the digipass's store key, group id and criterion, with the same group-wide
        // effect as removeDigipass.
        String storeKey = dp.getStoreKey();
        String groupCriterion = dp.getGroupCriterion();
        removeDigipass(storeKey, dp.getGroupId(), groupCriterion);
    }

    /*************************
     * Public Read Interface *
     *************************/

    public Digipass getDigipass(String storeKey, String groupId) throws DPAPPSFrameworkException {
        // Uses the context's default group criterion.
        return getDigipassGroup(storeKey, groupId, DPApplicationContext.getInstance().getDefaultGroupCriterion());
    }

    public Digipass getDigipassGroup(String storeKey, String groupId, String groupCriterion) throws DPAPPSFrameworkException {
        assertStoreExists(storeKey);
        DigipassStore store = getOrCreateStore(storeKey);
        InstanceRecord rec = new InstanceRecord(groupId, "" + groupCriterion, null, false);
        assertInstanceExists(storeKey, rec);
        String groupKey =  rec.groupID;
        // A missing per-store cache is created here. Each group is loaded from the store once and
        // then reused.
        HashMap<String,DigipassInstanceGroup> groupMap = this.instanceGroupsByStore.get(storeKey);
        if (groupMap == null) {
            groupMap = new HashMap<>();
            instanceGroupsByStore.put(storeKey, groupMap);
        }
        DigipassInstanceGroup instanceGroup = groupMap.get(groupKey);
        if (instanceGroup == null) {
            instanceGroup = (DigipassInstanceGroup) store.loadInstanceGroup(groupKey);
            groupMap.put(groupKey,instanceGroup);
        }
        // Runs on every lookup, so the shared cached group switches to this criterion for every
        // caller holding it.
        instanceGroup.setCurrentType(rec.groupCriterion);
        return instanceGroup;
    }

    public List<String> listGroupIds(String storeKey) {
        ArrayList<String> groupIds = new ArrayList<String>();
        try {
            // An unknown store gives an empty list instead of an exception. Order follows HashMap
            // iteration, and groups with empty lists are included.
            assertStoreExists(storeKey);
        } catch (DPAPPSFrameworkException e) {
            return groupIds;
        }
        HashMap<String, ArrayList<InstanceRecord>> groupMap = this.instancesByStore.get(storeKey);
        for (Map.Entry<String,ArrayList<InstanceRecord>> entry: groupMap.entrySet()) {
            String groupId = entry.getKey();
            groupIds.add(groupId);
        }
        return groupIds;

    }

    
    public boolean isWriteEnabled() {
        return writeEnabled;
    }

    public void reload() throws DPAPPSFrameworkException {
        // Discards every cache and unsaved change, re-reads the stored JSON and re-enables
        // writing.
        load(false);
    }

    public void resetDigipassVersion() {
        currentDigipassVersion = 1;
    }

    public void initStorage(boolean force) throws DPAPPSFrameworkException {
        try {
            // Storage code -24402 is rethrown unchanged and any other code is wrapped as -14405.
            // Since the reset below has not run yet, a failure leaves the previous state in place.
            this.storageHolder = new Storage(this.iterationCount,this.salt,fileName);
        } catch (DPAPPSFrameworkException e) {
            if (e.getErrorCode() != -24402) {
                throw new DPAPPSFrameworkException(-14405,e);
            } else {
                throw e;
            }
        }
        this.holderName = "";
        this.writeEnabled = true;
        this.storeIds = new ArrayList<String>();
        this.saltByStore = new HashMap<String,String>();
        this.iterationCountByStore = new HashMap<String,Integer>();
        this.instancesByStore = new HashMap<String,HashMap<String,ArrayList<InstanceRecord>>>();
        this.stores = new HashMap<String,DigipassStore>();
        this.instanceGroupsByStore = new HashMap<String,HashMap<String,DigipassInstanceGroup>>();

        // With force, the empty holder (blank name, no stores) is written under the holder key at
        // once.
        if (force) {
            saveIfWriteEnabled();
        }
    }

    /**
     * Index entry for one instance. Its id is the group id and criterion joined by the XStrings
     * separator, and lookups compare that id ignoring case.
     */
    private class InstanceRecord {
        public String instanceID;
        public String groupCriterion;
        public String groupID;
        public String instanceStatus;
        public boolean passwordProtected;

        public InstanceRecord(String groupID, String groupCriterion, String instanceStatus, boolean passwordProtected) {
            // For example, group g1 and criterion c give the id g1<sep>c.
            this.instanceID = groupID + XStrings.getHashSeparator() + groupCriterion;
            this.groupCriterion = groupCriterion;
            this.groupID = groupID;
            this.instanceStatus = instanceStatus;
            this.passwordProtected = passwordProtected;
        }
        
        public InstanceRecord(String instanceID, String instanceStatus, boolean passwordProtected) {
            this.instanceID = instanceID;
            this.instanceStatus = instanceStatus;
            this.passwordProtected = passwordProtected;
            String separator = XStrings.getHashSeparator();
            // Without the separator, groupID and groupCriterion stay null; when there are more
            // than two parts, only the first two are kept.
            if (instanceID.contains(separator)) {
                String[] w = instanceID.split(separator);
                this.groupID = w[0];
                this.groupCriterion = w[1];
            }
        }

}
}
