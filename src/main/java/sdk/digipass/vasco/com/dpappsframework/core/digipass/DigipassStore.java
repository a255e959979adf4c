/*
 * Persists credential records as strings in a Storage opened under a vendor-specific name, and
 * turns storage error codes into this layer's codes. saveInstance writes a record's
 * toStorageString under its getGroupId, loadInstanceGroup parses the string stored under a key
 * back into a DigipassInstanceGroup, and the remove methods delete by the same id. Every public
 * operation passes checkEnabled first.
 */
package sdk.digipass.vasco.com.dpappsframework.core.digipass;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.storage.Storage;

public class DigipassStore {
    
    private static final String STORAGE_PREFIX =  XStrings.getDigipassStorageNameKey();
    
    
    private String storageName;
    protected Storage storage;
    private boolean storeEnabled = false;
    
    
    public DigipassStore(int storePlatformId, String storeKey, String vendorName) throws DPAPPSFrameworkException {
        // The storage name is STORAGE_PREFIX followed by the vendor name, so each vendor name
        // gives a different storage name.
        storageName = buildStorageName(vendorName);
        storage = new Storage(storePlatformId, storeKey, storageName);
        // Set only after the Storage constructor returns; if it throws, no store object exists.
        storeEnabled = true;
    }

    private void checkEnabled() throws DPAPPSFrameworkException {
        if (!storeEnabled) {
            throw new DPAPPSFrameworkException(-14303);
        }
    }
    
    private static String buildStorageName(String vendorName) {
        return STORAGE_PREFIX + vendorName;
    }
    
    //Digipass storage
    public Digipass loadInstanceGroup(String storeKey) throws DPAPPSFrameworkException {
        checkEnabled();
        Digipass dgp = null;
        try {
            String str = storage.getString(storeKey);
            dgp = new DigipassInstanceGroup(str);
        } catch (DPAPPSFrameworkException ex) {
            ex.printStackTrace(System.err);
    		// Mapping: -24311 becomes -14302, -24308 becomes -14301 and any other code -14300; a
    		// parse failure in the group constructor carries -14702 and so surfaces as -14300.
    		final int serr = ex.getErrorCode();
    		if (serr == -24311) {
    			throw new DPAPPSFrameworkException(-14302, ex);
    		} else if (serr != -24308) {
    			throw new DPAPPSFrameworkException(-14300, ex);
    		} else {
    			throw new DPAPPSFrameworkException(-14301, ex);
    		}
        }
        return dgp;
    }
    
    public void saveInstance(Digipass instance, boolean commit) throws DPAPPSFrameworkException {
        checkEnabled();
        // A null record is ignored without error.
        if (instance != null) {
            try {
                storage.storeStringWithCommit(instance.getGroupId(), instance.toStorageString(), commit);
            } catch (DPAPPSFrameworkException ex) {
            	// Unlike loading and removal, this mapping has no separate branch for -24311, so
            	// that code becomes -14300.
            	if (ex.getErrorCode() != -24308) {
            		throw new DPAPPSFrameworkException(-14300, ex);
            	} else {
            		throw new DPAPPSFrameworkException(-14301, ex);
            	}
            }
        }
    }
    
    public void removeInstanceById(String instanceId, boolean commit) throws DPAPPSFrameworkException {
    	checkEnabled();
    	try {
			storage.removeValueWithCommit(instanceId, commit);
		} catch (DPAPPSFrameworkException ex) {
			final int serr = ex.getErrorCode();
			if (serr == -24311) {
				throw new DPAPPSFrameworkException(-14302, ex);
			} else if (serr != -24308) {
				throw new DPAPPSFrameworkException(-14300, ex);
			} else {
				throw new DPAPPSFrameworkException(-14301, ex);
			}
		}
    }
    
    public void removeInstance(Digipass instance) throws DPAPPSFrameworkException {
    	// Always commits the removal.
    	this.removeInstance(instance, true);
    }
    
    public void removeInstance(Digipass instance, boolean commit) throws DPAPPSFrameworkException {
    	checkEnabled();
    	if (instance != null) {
    		// Removes by getGroupId, the same key saveInstance stores under, so it reaches the
    		// entry saved for that id.
    		this.removeInstanceById(instance.getGroupId(), commit);
    	}
    }
}
