/*
 * Builds and holds the current application context. The builder collects an Android Context,
 * storage parameters and optional salts. The constructor derives MAC-based salts for the digipass
 * and password holders, fills defaults into any notification configuration, creates the holders,
 * registers itself as the static current instance and then restores three persisted values from
 * the settings Storage. Those values are the user protection type, the current storage id and the
 * current instance id. getInstance returns the registered context and throws until one has been
 * constructed. setUserProtectionType validates the type against the enabled list and writes the
 * three values back as one JSON string; the protection list and the time offset are held in memory
 * only.
 */
package sdk.digipass.vasco.com.dpappsframework.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.digipass.vasco.com.dpappsframework.core.app2app.DPApp2AppHolder;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;
import sdk.digipass.vasco.com.dpappsframework.core.notification.DPNotificationHolder;
import sdk.digipass.vasco.com.dpappsframework.core.notification.configuration.DPNotificationHolderConf;
import sdk.digipass.vasco.com.dpappsframework.core.notification.toobfuscate.DPNotificationHolderFactory;
import sdk.digipass.vasco.com.dpappsframework.core.password.PasswordConstraintsChecker;
import sdk.digipass.vasco.com.dpappsframework.core.password.PasswordHolder;
import sdk.digipass.vasco.com.dpappsframework.core.storage.Storage;
import sdk.digipass.vasco.com.dpappsframework.core.utils.DPExtraId;
import sdk.digipass.vasco.com.dpappsframework.core.utils.TextUtils;
import sdk.digipass.vasco.com.dpappsframework.core.utils.TimeSynchronizer;

/**
 * Each construction replaces the static current. Subclasses and classes in the package can read
 * and write the protected fields directly.
 */
public class DPApplicationContext {

    //================================================================================
    // Constant String Variables
    //================================================================================
    private static final String JSON_APPCONTEXT_KEY = XStrings.getDpAppContextKey();
    /**
     * These keys name the fields inside the JSON stored under JSON_APPCONTEXT_KEY. toJsonString
     * and loadFromJson must use the same keys, or saved values are not found again after a
     * restart.
     */
    private static final String JSON_CURRENT_STORAGE_ID_KEY = XStrings.getCurrentStorageIdKey();
    private static final String JSON_CURRENT_INSTANCE_ID_KEY = XStrings.getCurrentInstanceIdKey();
    private static final String JSON_NOTIFICATIONS = XStrings.getNotificationsKey();
    private static final String JSON_USER_PROTECTION_TYPE = XStrings.getUserProtectionKey();

    //================================================================================
    // Static Variables
    //================================================================================
    protected static DPApplicationContext current;

    //================================================================================
    // String Variables
    //================================================================================
    private String salt;
    /**
     * Stays unknown until loadFromStorage or setUserProtectionType sets it. getProtectionType
     * returns it only while useDefaultProtection is false.
     */
    protected String userProtectionType = DPExtraId.PROTECTION_TYPE_UNKNOWN;
    protected String defaultProtectionType = DPExtraId.PROTECTION_TYPE_UNKNOWN;
    /**
     * These start as empty strings rather than null, so until storage supplies values,
     * toJsonString writes empty strings for both ids.
     */
    protected String currentStorageId = "";
    protected String currentInstanceId = "";
    /**
     * Empty when the builder received null. It names the settings file and is the default for both
     * the digipass holder id and the notification holder name.
     */
    private String contextID;
    private String fileName;

    //================================================================================
    // Integers Variables
    //================================================================================
    private int iterationCount;
    protected byte protectionFlags;
    protected byte passwordFlags;
    protected byte triggeringMethod;

    //================================================================================
    // Boolean Variables
    //================================================================================
    protected boolean useDefaultProtection = false;
    protected boolean timeSynchronized = false;
    protected boolean initialized = false;
    /**
     * protectionEnabled and strictMode are set only by setProtectionTypes among the shown methods.
     */
    protected boolean protectionEnabled = false;
    protected boolean strictMode = false;

    //================================================================================
    // Long Variables
    //================================================================================
    protected long timeOffset = 0;

    //================================================================================
    // Contexts
    //================================================================================
    protected Context context;

    //================================================================================
    // Classes
    //================================================================================
    protected DigipassHolder digipassHolder;
    protected DPNotificationHolder notificationHolder;
    protected PasswordHolder passwordHolder;

    //================================================================================
    // Collections
    //================================================================================
    protected List<String> protectionTypes;
    protected HashMap<String, PasswordConstraintsChecker> constraintsByType;

    //================================================================================
    // Holders
    //================================================================================
    private final DPApp2AppHolder dpApp2AppHolder;

    //================================================================================
    // Constructors
    //================================================================================

    protected DPApplicationContext(DPApplicationContextBuilder builder) throws DPAPPSFrameworkException {

        context = builder.context;
        // The application salt is the MAC of the builder's saltIV, or of built-in key material
        // when saltIV is null, keyed by the builder's salt. This salt and iterationCount open the
        // settings Storage for both loading and saving.
        salt = computeMac(builder.saltIV != null ? builder.saltIV : XStrings.getKeyMaterialOne(), builder.salt);
        iterationCount = builder.iterationCount;
        contextID = builder.contextID != null ? builder.contextID : "";
        // The settings file name depends only on contextID. Two contexts built with the same id
        // therefore read and write the same stored entry.
        fileName = String.format(XStrings.getApplicationSettingsNameFormat(), contextID);
        // current is assigned before the holders are created, so code reached from the rest of
        // this constructor can already find this instance through getInstance.
        current = this;
        // Without its own id, the digipass holder shares contextID. For example, a context id "a"
        // gives the holder name built from "a".
        String digipasHolderID = builder.dpDigipassHolderID != null ? builder.dpDigipassHolderID : contextID;
        String holderName = String.format(XStrings.getVdsHolderSettingsNameFormat(), digipasHolderID);

        // Derived the same way as the application salt. The IV and the salt each fall back to
        // separate built-in key material when the builder left them null.
        String digipassHolderSalt = computeMac(builder.dpDigipassHolderSaltIV != null ? builder.dpDigipassHolderSaltIV :
                XStrings.getKeyMaterialThree(), builder.dpDigipassHolderSalt != null ? builder.dpDigipassHolderSalt : XStrings.getKeyMaterialTwo());

        // Counts of zero or less become 1. A builder that never called withDigipassIterationCount
        // keeps the int default 0, which becomes 1 here.
        int dpHolderIterationCount = builder.dpDigipassHolderIterationCount <= 0 ? 1 : builder.dpDigipassHolderIterationCount;
        digipassHolder = new DigipassHolder(dpHolderIterationCount, digipassHolderSalt, holderName);

        // A notification holder is built only when a configuration was supplied; otherwise
        // getNotificationHolder returns null. Missing fields are filled directly in the caller's
        // configuration object before the factory reads it.
        if (builder.dpNotificationHolderConf != null) {
            if (builder.dpNotificationHolderConf.getHolderName() == null) {
                builder.dpNotificationHolderConf.setHolderName(contextID);
            }

            if (builder.dpNotificationHolderConf.getVascoNotificationIdentifier() == null) {
                builder.dpNotificationHolderConf.setVascoNotificationIdentifier(XStrings.getKeyMaterialFive());
            }

            if (builder.dpNotificationHolderConf.getSalt() == null) {
                builder.dpNotificationHolderConf.setSalt(XStrings.getKeyMaterialFour());
            }

            // This applies the same clamp as the digipass count: 0 or a negative value becomes 1.
            if (builder.dpNotificationHolderConf.getIterationCount() <= 0) {
                builder.dpNotificationHolderConf.setIterationCount(1);
            }

            notificationHolder = DPNotificationHolderFactory.create(builder.dpNotificationHolderConf);
        }

        // The password holder salt is derived with computeMac, with built-in material for
        // whichever of the IV and salt the builder left null.
        String passwordHolderSalt = computeMac(builder.dpPasswordHolderSaltIV != null ? builder.dpPasswordHolderSaltIV :
                XStrings.getKeyMaterialSeven(), builder.dpPasswordHolderSalt != null ? builder.dpPasswordHolderSalt : XStrings.getKeyMaterialSix());

        passwordHolder = new PasswordHolder(passwordHolderSalt);
        passwordHolder.setDefaultExtraId(DPExtraId.PROTECTION_TYPE_UNKNOWN);

        // By default, the unknown type is added as the only available type.
        protectionTypes = new ArrayList<>();
        // Because the list starts non-empty, hasProtectionTypes is true from the start. Until
        // setProtectionTypes replaces the list, assertProtectionType accepts only the unknown
        // type.
        protectionTypes.add(DPExtraId.PROTECTION_TYPE_UNKNOWN);
        constraintsByType = new HashMap<>();

        this.dpApp2AppHolder = new DPApp2AppHolder();
        // This runs last so that persisted values overwrite the defaults set above. A parse
        // failure surfaces as DIGIPASS_APPLICATION_CONTEXT_COULD_NOT_INITIALIZE.
        loadFromStorage();
    }

    /**
     * Each key is optional: an absent key leaves its field at the value it already has, so a
     * partial object still loads the keys it contains.
     */
    private void loadFromJson(JSONObject json) throws JSONException, DPAPPSFrameworkException {
        if (json.has(JSON_USER_PROTECTION_TYPE)) {
            userProtectionType = json.getString(JSON_USER_PROTECTION_TYPE);
        }

        if (json.has(JSON_CURRENT_STORAGE_ID_KEY)) {
            currentStorageId = json.getString(JSON_CURRENT_STORAGE_ID_KEY);
        }

        if (json.has(JSON_CURRENT_INSTANCE_ID_KEY)) {
            currentInstanceId = json.getString(JSON_CURRENT_INSTANCE_ID_KEY);
        }
    }

    /**
     * A new Storage is opened on every load and save with the same iteration count, salt and file
     * name, so both reach the same entry. tryGetString is checked first, so when nothing is stored
     * yet the defaults remain. Only JSON errors are wrapped; DPAPPSFrameworkException from Storage
     * passes through unchanged.
     */
    private void loadFromStorage() throws DPAPPSFrameworkException {
        try {
            Storage singletonInstance = new Storage(iterationCount, salt, fileName);
            if (singletonInstance.tryGetString(JSON_APPCONTEXT_KEY)) {
                String dpContextJson = singletonInstance.getString(JSON_APPCONTEXT_KEY);
                loadFromJson(new JSONObject(dpContextJson));
            }
        } catch (JSONException e) {
            throw new DPAPPSFrameworkException(DPAPPSFrameworkErrorCodes.DIGIPASS_APPLICATION_CONTEXT_COULD_NOT_INITIALIZE, e);
        }
    }

    //================================================================================
    // Singleton Pattern
    //================================================================================

    public static DPApplicationContext getInstance() throws DPAPPSFrameworkException {
        // Throws until a context has been constructed, which sets current from within the
        // constructor.
        if (current == null) {
            throw new DPAPPSFrameworkException(DPAPPSFrameworkErrorCodes.DIGIPASS_APPLICATION_CONTEXT_NOT_INITIALIZED);
        }
        return current;
    }

    //================================================================================
    // Public Methods
    //================================================================================

    public static DPApplicationContext create(DPApplicationContextBuilder builder) throws DPAPPSFrameworkException {
        // build runs the constructor, which has already set current, so this assignment stores the
        // same object again.
        current = builder.build();
        return current;
    }

    //================================================================================
    // Private Methods
    //================================================================================

    private String toJsonString() throws JSONException {
        // Writes exactly the three fields that loadFromJson reads back.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_USER_PROTECTION_TYPE, userProtectionType);
        jsonObject.put(JSON_CURRENT_INSTANCE_ID_KEY, getCurrentInstanceId());
        jsonObject.put(JSON_CURRENT_STORAGE_ID_KEY, getCurrentStorageId());

        return jsonObject.toString();
    }

    private void saveToStorage() throws DPAPPSFrameworkException {
        try {
            String jsonString = toJsonString();
            // Replaces the single entry under JSON_APPCONTEXT_KEY, so each save writes all three
            // values together. JSON failures are reported with the digipass holder's internal
            // code, -14400.
            new Storage(iterationCount, salt, fileName).storeString(JSON_APPCONTEXT_KEY, jsonString);
        } catch (JSONException e) {
            throw new DPAPPSFrameworkException(DPAPPSFrameworkErrorCodes.DIGIPASS_HOLDER_INTERNAL_ERROR, e);
        }
    }

    /**
     * The first argument is the message and the second is the key. The constructor passes the IV
     * as message and the salt as key.
     */
    private String computeMac(String message, String key) {
        return TextUtils.computeMac(message, key);
    }

    /**
     * A null or empty list and a type that is not listed both throw the same code,
     * PROTECTION_TYPE_NOT_ENABLED, so callers cannot tell the two cases apart.
     */
    protected void assertProtectionType(String protectionType) throws DPAPPSFrameworkException {
        if (!hasProtectionTypes()) throw new DPAPPSFrameworkException(DPAPPSFrameworkErrorCodes.PROTECTION_TYPE_NOT_ENABLED);
        if (!protectionTypes.contains(protectionType)) {
            throw new DPAPPSFrameworkException(DPAPPSFrameworkErrorCodes.PROTECTION_TYPE_NOT_ENABLED);
        }
    }

    //================================================================================
    // Public Getters and Setters
    //================================================================================

    public long getTimeOffset() { return timeOffset; }

    /**
     * The device time in Unix seconds, corrected by the offset to the server time.
     */
    public long getCurrentTime() { return System.currentTimeMillis() / 1000L + timeOffset; }

    public Context getContext() {
        return context;
    }

    public String getCurrentInstanceId() {
        return currentInstanceId;
    }

    public String getCurrentStorageId() { return currentStorageId; }

    public DigipassHolder getDigipassHolder() { return digipassHolder; }

    /**
     * When the list is non-empty, the held list object itself is returned, so changes made through
     * it change this context. Otherwise a new one-element list holding the unknown type is
     * returned.
     */
    public List<String> getProtectionTypes() {
        if (hasProtectionTypes()) {
            return protectionTypes;
        } else {
            ArrayList<String> result = new ArrayList<>();
            result.add(DPExtraId.PROTECTION_TYPE_UNKNOWN);
            return result;
        }
    }

    public DPNotificationHolder getNotificationHolder() { return notificationHolder; }

    public PasswordHolder getPasswordHolder() { return passwordHolder; }

    /**
     * Returns defaultProtectionType when useDefaultProtection is set and userProtectionType
     * otherwise. Both start as the unknown type.
     */
    public String getProtectionType() throws DPAPPSFrameworkException {
        if (!hasProtectionTypes()) {
            throw new DPAPPSFrameworkException(DPAPPSFrameworkErrorCodes.PROTECTION_TYPE_NOT_MANAGED);
        }
        return isUseDefaultProtection() ? defaultProtectionType : userProtectionType;
    }

    public byte getProtectionFlags() { return protectionFlags; }

    public byte getPasswordFlags() { return passwordFlags; }

    public byte getTriggeringMethod() { return triggeringMethod; }

    /**
     * Returns the same field as the default protection type.
     */
    public String getDefaultGroupCriterion() { return defaultProtectionType; }

    public boolean isUseDefaultProtection() { return useDefaultProtection; }

    public boolean isProtectionEnabled() { return protectionEnabled; }

    public boolean isStrictMode() { return strictMode; }

    public boolean hasProtectionTypes() { return protectionTypes != null && !protectionTypes.isEmpty(); }

    /**
     * The value passes through TimeSynchronizer.convertTime before it is stored. getCurrentTime
     * then adds the stored offset to the device time in seconds. The offset is not persisted, so
     * it resets to 0 in each new context.
     */
    public void setTimeOffset(long serverTimeOffset) {
        this.timeOffset = TimeSynchronizer.convertTime(serverTimeOffset);
        this.timeSynchronized = true;
    }

    /**
     * Validation comes first, so a rejected type leaves both the field and the stored JSON
     * unchanged. Only after the field changes is the whole context state saved.
     */
    public void setUserProtectionType(String userProtectionType) throws DPAPPSFrameworkException {
        assertProtectionType(userProtectionType);
        this.userProtectionType = userProtectionType;
        saveToStorage();
    }

    /**
     * The given list is stored by reference and not persisted. A userProtectionType already set is
     * not checked against the new list.
     */
    public void setProtectionTypes(List<String> protectionTypes, boolean strictMode, boolean enableProtection) throws DPAPPSFrameworkException {
        if (protectionTypes == null || protectionTypes.isEmpty()) {
            throw new DPAPPSFrameworkException(DPAPPSFrameworkErrorCodes.PROTECTION_TYPES_NULL_OR_EMPTY);
        }
        this.strictMode = strictMode;
        this.protectionEnabled = enableProtection;
        this.protectionTypes = protectionTypes;
    }

    //================================================================================
    // Builder Pattern
    //================================================================================

    public static class DPApplicationContextBuilder {
        private Context context;
        private int iterationCount;
        private String salt;
        private String saltIV;
        private String contextID;

        // optional parameters
        private String dpDigipassHolderID;
        /**
         * Left at 0 when withDigipassIterationCount is not called; the constructor then turns it
         * into 1.
         */
        private int dpDigipassHolderIterationCount;
        private String dpDigipassHolderSalt;
        private String dpDigipassHolderSaltIV;
        private String dpPasswordHolderSalt;
        private String dpPasswordHolderSaltIV;

        private DPNotificationHolderConf dpNotificationHolderConf;

        /**
         * saltIV and contextID may be null, and the constructor then uses built-in key material
         * and an empty id respectively.
         */
        public DPApplicationContextBuilder(Context context, int iterationCount, String salt, String saltIV, String contextID) {
            this.context = context;
            this.iterationCount = iterationCount;
            this.salt = salt;
            this.saltIV = saltIV;
            this.contextID = contextID;
        }

        /**
         * Because build is private, code outside DPApplicationContext obtains a context through
         * DPApplicationContext.create.
         */
        private DPApplicationContext build() throws DPAPPSFrameworkException { return new DPApplicationContext(this); }

        /**
         * Each with method returns this builder for chaining. Options that are never set stay null
         * or 0 and take the constructor's defaults.
         */
        public DPApplicationContextBuilder withDigipassIterationCount(int dpDigipassHolderIterationCount) {
            this.dpDigipassHolderIterationCount = dpDigipassHolderIterationCount;
            return this;
        }

        public DPApplicationContextBuilder withDigipassSalt(String dpDigipassHolderSalt) {
            this.dpDigipassHolderSalt = dpDigipassHolderSalt;
            return this;
        }

        public DPApplicationContextBuilder withPasswordSalt(String dpPasswordHolderSalt) {
            this.dpPasswordHolderSalt = dpPasswordHolderSalt;
            return this;
        }

        /**
         * The configuration is kept by reference. The constructor fills its missing name,
         * identifier, salt and iteration count in place.
         */
        public DPApplicationContextBuilder withNotificationConf(DPNotificationHolderConf dpNotificationHolderConf) {
            this.dpNotificationHolderConf = dpNotificationHolderConf;
            return this;
        }
    }
}
