package sdk.digipass.vasco.com.dpappsframework.core.activation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassInstanceGroup;
import sdk.digipass.vasco.com.dpappsframework.core.utils.TextUtils;

/**
 * Base class for the activation of a Digipass instance. It prepares the Digipass
 * holder, creates the Digipass instance(s) and stores or discards them when the
 * activation is finalized.
 */
public abstract class ActivationMethod {
	/**
	 * Whether the activation has been started
	 */
	private boolean initialized = false;

	/**
	 * License value
	 */
	protected String license;
	
	/**
	 * Identifier of the Digipass instance to activate
	 */
	protected String instanceId;

	/**
	 * Application identity, with the optional suffix applied
	 */
	protected String activationIdentity;

	/**
	 * Application secret, with the optional suffix applied
	 */
	protected String activationSecret;

	/**
	 * Key passed to the request creation during preactivation
	 */
	protected String activationKey;

	/**
	 * Server URL
	 */
	protected String serverUrl;

	/**
	 * Message text for the activation; cleared by reset like the other activation strings.
	 */
	protected String activationMessage;

	/**
	 * The Digipass instance being activated
	 */
	protected Digipass digipass;

	/**
	 * Instance identifiers, keyed by protection type
	 */
	protected Map<String,String> parameters;

	/**
	 * Version passed to the code generation
	 */
	protected int version;

	/**
	 * Whether the activation has been finalized
	 */
	private boolean finalized = false;

	/**
	 * Whether the finalized activation was stored
	 */
	private boolean finalizedWithSuccess = false;

	/**
	 * Value passed to the holder when the activation starts
	 */
	protected int instanceCount = 1;

	/**
	 * Message text for the instance; cleared by reset like the other activation strings.
	 */
	protected String instanceMessage;

	/**
	 * Whether several instances are activated
	 */
	protected boolean multiInstance = false;

	/**
	 * Cleared when an activation starts
	 */
	protected boolean retry = false;

	/**
	 * Protection types provided by the application context
	 */
	protected List<String> protectionTypes = new ArrayList<String>();

	/**
	 * Applies a suffix to a value when the suffix is set
	 * @param key the suffix, may be null
	 * @param defaultValue the value returned when the suffix is null
	 * @return the combined value, or defaultValue if the suffix is null
	 */
	private String valueOrDefault(String key, String defaultValue) {
		// A null suffix returns the value unchanged, so callers without a suffix keep the plain
		// identity or secret.
		return key != null ? TextUtils.computeMac(key, defaultValue) : defaultValue;
	}


	/**
	 * Discards the pending activation changes and resets this object
	 * @return True if the cancelation was successful, false otherwise
	 */
	public boolean cancel()
	{
		try {
			// Passing false reloads the holder instead of storing, so pending changes from the
			// started activation are dropped.
			finalizeActivation(false);
			return true;
		} catch (DPAPPSFrameworkException e) {
			// A cancel before the activation starts fails here, because finalizeActivation first
			// checks that the activation was initialized.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Performs a check on the activation object to see if it is ready to trigger the activation process
	 * @throws DPAPPSFrameworkException
	 */
	protected void ensureInitialized() throws DPAPPSFrameworkException
	{
		if(!initialized)
		{
			throw new DPAPPSFrameworkException(-15001);
		}
	}

	/**
	 * Stores or discards the changes to the Digipass instance in the Digipass database 
	 * @param store true to store the Digipass instance, false to reload the holder
	 * @throws DPAPPSFrameworkException
	 */
	protected void finalizeActivation(boolean store) throws DPAPPSFrameworkException
	{
		ensureInitialized();

		// Finalizing twice writes to the holder only once, but reset still runs each time.
		if (!finalized)
		{
			DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();
			// Writes were disabled when the activation started, so they must be enabled again
			// before storing or reloading.
			holder.setWriteEnabled(true);

			if(store)
			{
				holder.storeDigipass(digipass);
			}
			else
			{
				holder.reload();
			}

			finalized = true;
			// The activation counts as successful only when it was stored, not when it was
			// discarded.
			finalizedWithSuccess = store;
		}

		// Reset always runs here, even if the activation was already finalized, so the object can
		// be reused for a new activation.
		reset();
	}

	/**
	 * Accessor for "license"
	 * @return the license
	 */
	public String getLicense() {
		return license;
	}

	/**
	 * Accessor for "instanceId"
	 * @return the instance identifier
	 */
	public String getInstanceId() {
		return instanceId;
	}


	/**
	 * Returns UNKNOWN when no Digipass instance is held, for example before the activation starts
	 * or after reset.
	 */
	public Digipass.InstanceStatus getInstanceStatus() {
		if(digipass != null)
		{
			return digipass.getDigipassProp().getStatus();
		}

		return Digipass.InstanceStatus.UNKNOWN;
	}

	/**
	 * Accessor for "parameters"
	 * @return the instance identifiers keyed by protection type
	 */
	protected Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Accessor for "version"
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Accessor for "serverUrl"
	 * @return the server URL
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Starts the activation, creating new Digipass instances
	 * @see startActivation
	 * @throws DPAPPSFrameworkException
	 */
	protected void activate(String storageSecret, 
			String applicationId, String applicationIdentitySuffix,
			int iterationCount,
			String instanceId, 
			String applicationSecret, String applicationSecretSuffix) throws DPAPPSFrameworkException
	{
		startActivation(false, storageSecret, applicationId, applicationIdentitySuffix, iterationCount, instanceId, applicationSecret, applicationSecretSuffix);
	}

	/**
	 * Starts the activation if it has not been started yet
	 * @param multiInstance true to get existing Digipass instances, false to create new ones
	 * @throws DPAPPSFrameworkException
	 */
	protected void startActivation(boolean multiInstance,
			String storageSecret, 
			String applicationId, String applicationIdentitySuffix,
			int iterationCount,
			String instanceId, 
			String applicationSecret, String applicationSecretSuffix) throws DPAPPSFrameworkException
	{
		// The method does nothing if the activation has already started and is not finalized, so
		// repeated calls keep the first Digipass instance and suffixes.
		if (!initialized || finalized)
		{
			DPApplicationContext dpappsFmk = DPApplicationContext.getInstance();
			this.protectionTypes = dpappsFmk.getProtectionTypes();
			this.digipassHandlesProtectionType = dpappsFmk.isProtectionEnabled();
			this.passwordHandlesProtectionType = dpappsFmk.isProtectionEnabled();

			// apply the suffixes when they are set
			activationIdentity = valueOrDefault(applicationIdentitySuffix, applicationId);
			activationSecret = valueOrDefault(applicationSecretSuffix, applicationSecret);

			this.retry = false;
			// The multiInstance parameter still chooses between getting and creating instances
			// below, but the field is reset to false here.
			this.multiInstance = false;

			DigipassHolder holder = dpappsFmk.getDigipassHolder();

			// no writes until the activation is finalized
			holder.setWriteEnabled(false);

			// The store is registered with the suffixed identity, so the same suffix must be used
			// to reach this store again.
			holder.registerStore(storageSecret, activationIdentity, iterationCount);
			// The instance count is passed to the holder as its Digipass version for this setup,
			// and it is undone after the instance is stored.
			holder.setDigipassVersion(instanceCount);


			// Each loop pass replaces the digipass field, so after the loop it holds the result
			// for the last protection type. If there are no protection types, it stays as it was.
			if (this.digipassHandlesProtectionType == true)
			{
				// One Digipass instance per protection type
				for( String currentPT : this.protectionTypes)
				{
					digipass = 	
							multiInstance ? 
									holder.getDigipassGroup(storageSecret, instanceId, currentPT) :
									holder.createDigipassInGroup(storageSecret, activationSecret , instanceId, currentPT);
				}
			}
			else
			{
				digipass = 
						multiInstance ? 
								holder.getDigipass(storageSecret, instanceId) :
								holder.createDigipass(storageSecret, activationSecret , instanceId);
			}

			// Save the new Digipass instance
			holder.storeDigipass(digipass);

			// This undoes the temporary version set from the instance count above.
			holder.resetDigipassVersion();

			// The finalized flags are cleared, so a later finalizeActivation will write to the
			// holder again.
			initialized = true;
			finalized = false;
			finalizedWithSuccess = false;
		}
	}

	/**
	 * Whether one Digipass instance is handled per protection type
	 */
	private boolean digipassHandlesProtectionType;

	/**
	 * Accessor for "digipassHandlesProtectionType"
	 * @return digipassHandlesProtectionType
	 */
	protected boolean getDigipassHandlesProtectionType() {
		return digipassHandlesProtectionType;
	}

	/**
	 * Whether the instance identifier is selected per protection type
	 */
	private boolean passwordHandlesProtectionType;

	/**
	 * Accessor for "passwordHandlesProtectionType"
	 * @return passwordHandlesProtectionType
	 */
	protected boolean getPasswordHandlesProtectionType() {
		return passwordHandlesProtectionType;
	}

	/**
	 * Cleans up the representation of the objects to be reused for preactivation of a new Digipass
	 */
	public void reset() {

		digipass = null;
		digipassHandlesProtectionType = false;
		passwordHandlesProtectionType = false;

		// All string fields get the same reset value rather than null, so code running after a
		// reset should not test these fields for null.
		final String padding = XStrings.getZeroPadding43();
		this.activationIdentity = padding;
		this.activationSecret = padding;
		this.activationKey = padding;

		this.serverUrl = padding;
		this.activationMessage = padding;
		this.license = padding;
		this.instanceMessage = padding;
		this.instanceId = padding;

		// The map is cleared before the field is dropped, so a caller that still holds the same
		// map also sees it empty.
		if(parameters != null && !parameters.isEmpty())
		{
			parameters.clear();
		}
		parameters = null;

		this.multiInstance = false;
	}
	//*******************************
	// SETTER METHODS
	//******************************
	
	/**
	 * mutator for "license"
	 * @param license the new license 
	 */
	public void setLicense(String license) {
		this.license = license;
	}

	/**
	 * mutator for "instanceId"
	 * @param instanceId 
	 */
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * mutator for "instanceCount"
	 * @param count
	 */
	public void setInstanceCount(int count) {
		this.instanceCount = count;
	}

	/**
	 * mutator for "parameters"
	 * @param parameters
	 */
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;

		if(getPasswordHandlesProtectionType())
		{
			// The instance identifier is selected per protection type
		}
		else
		{
			// Without per-type selection, the first value of the map becomes the instance
			// identifier. Which value is "first" depends on the order of the map given.
			if(parameters != null && parameters.size() != 0)
			{
				String firstInstanceID = (String)parameters.
						values().toArray()[0];
				this.setInstanceId(firstInstanceID);
			}
		}    
	}

	protected void refreshInstanceId()
	{
		String instanceId = null;

		if(getPasswordHandlesProtectionType())
		{
			// With per-type selection, the identifier for the first protection type is used. This
			// fails if the parameters or protection types are empty or null.
			instanceId = this.getParameters().
					get(this.protectionTypes.get(0));

		}
		else
		{
			instanceId = getInstanceId();
		}

		setInstanceId(instanceId);
	}

	/**
	 * mutator for "version"
	 * @param version
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @param multiInstance the multiInstance to set
	 */
	protected void setMultiInstance(boolean multiInstance) {
		this.multiInstance = multiInstance;
	}

	/**
	 * mutator for "serverUrl"
	 * @param serverUrl this new serverUrl
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * mutator for "activationKey"
	 * @param activationKey this new activationKey
	 */
	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	/**
	 * Marks the Digipass instance(s) as post-activated and stores them in the holder
	 * @return true
	 * @throws DPAPPSFrameworkException if the activation has not been started
	 */
	protected boolean completeActivation() throws DPAPPSFrameworkException {

		this.ensureInitialized();

		DigipassHolder holder = DPApplicationContext.getInstance().getDigipassHolder();

		if (this.digipassHandlesProtectionType == true)
		{
			// The group criterion is restored in finally, so a failure for one protection type
			// does not leave the instance set to another type.
			String previousPT = digipass.getGroupCriterion();
			try 
			{
				for( String currentPT : this.protectionTypes)
				{
					// Set the current protection group to be used/modified by the digipass instance
					((DigipassInstanceGroup)digipass).setCurrentType(currentPT);

					digipass.setStatus(Digipass.InstanceStatus.POSTACTIVATED);

					// Every protection type is marked post-activated before the single final store
					// below.
					holder.setInstanceStatus(digipass, "5");
				}
			}
			finally {
				digipass.setGroupCriterion(previousPT);
			}

		}
		else
		{
			digipass.setStatus(Digipass.InstanceStatus.POSTACTIVATED);

			holder.setInstanceStatus(digipass, "5");
		}

		// Store the final post-activated digipass instance
		holder.storeDigipass(digipass);

		return true;
	}
}
