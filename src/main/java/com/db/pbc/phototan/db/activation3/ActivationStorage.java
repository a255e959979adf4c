/*
 * Reads legacy activations from a SecureStore, keyed by index. The constructor opens the store
 * with a device fingerprint, falls back to a second fingerprint generator if that fails, and keeps
 * the fingerprint that worked. clearStorage reuses that fingerprint to re-initialize the store
 * after emptying it. Callers read getCount first, then the per-index version and vectors. Missing
 * entries read as an empty string, zero or an empty array, never as an error.
 */
package com.db.pbc.phototan.db.activation3;

import android.content.Context;

import app.securestore.BindingException;
import app.securestore.SecureStore;
import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.deviceuid.DeviceFingerprintGenerator;

/**
 * Reads activations from the legacy secure storage; used for migrating them.
 */
class ActivationStorage {

    /**
     * Identifier of the legacy secure storage.
     */
    private static final String STORAGE_ID = "users-deutschebank";

    private final Context context;
    /**
     * storage and fingerPrint are assigned only in initStorage. fingerPrint is kept so
     * clearStorage re-initializes with the same binding.
     */
    private SecureStore storage;
    private String fingerPrint;

    /**
     * The count is stored as a decimal string. The per-index keys are these prefixes with the
     * index appended, for example index 0 gives "activationVersion0", "dv0" and "sv0".
     */
    private static final String STORAGE_COUNT_KEY = "count";
    private static final String STORAGE_ACTIVATION_VERSION_KEY = "activationVersion";
    private static final String STORAGE_DYNAMIC_VECTOR_KEY = "dv";
    private static final String STORAGE_STATIC_VECTOR_KEY = "sv";
    // Iteration count of the legacy storage
    private static final int STORAGE_ITERATION_COUNT = 320;

    /**
     * Activation Storage constructor
     *
     * @param context Context for initialization
     */
    ActivationStorage(Context context) throws BindingException, DPAPPSFrameworkException {
        // The context must be assigned before initStorage, because SecureStore.open uses it.
        this.context = context;
        initStorage();
    }

    /**
     * Opens the storage; if that fails, retries with the fingerprint of the other generator.
     */
    private void initStorage() throws BindingException, DPAPPSFrameworkException {

        // The legacy fingerprint is tried first. A BindingException from it or from open triggers
        // one retry with the standard fingerprint, and a failure on that retry propagates to the
        // caller. A DPAPPSFrameworkException is not caught here, so it propagates without a retry.
        try {
            String tmp = "YOUR_FINGERPRINT_LICENSE_KEY";
            fingerPrint = DeviceFingerprintGenerator.generateLegacyFingerprint(tmp);
            storage = SecureStore.open(STORAGE_ID, fingerPrint, STORAGE_ITERATION_COUNT, context);
        } catch (BindingException ignored) {
            String tmp = "YOUR_FINGERPRINT_LICENSE_KEY";
            fingerPrint = DeviceFingerprintGenerator.generateFingerprint(tmp);
            storage = SecureStore.open(STORAGE_ID, fingerPrint, STORAGE_ITERATION_COUNT, context);
        }
    }

    /**
     * Clears the storage and reinitializes it.
     */
    void clearStorage() throws BindingException {
        // Re-initializing after clear, with the same fingerprint and iteration count, leaves an
        // empty store that can be opened again.
        storage.clear();
        storage.initializeStore(fingerPrint, STORAGE_ITERATION_COUNT, context);
    }

    String getActivationVersion(int instanceIndex) throws BindingException {
        String key = STORAGE_ACTIVATION_VERSION_KEY + Integer.toString(instanceIndex);
        // A missing key returns an empty string, which the migrator maps to an instance count of
        // 0.
        return storage.containsKey(key) ? storage.getString(key) : "";
    }

    int getCount() throws BindingException {
        // A stored count that is not numeric makes Integer.parseInt throw NumberFormatException,
        // which is not a BindingException.
        return storage.containsKey(STORAGE_COUNT_KEY) ? Integer.parseInt(storage.getString(STORAGE_COUNT_KEY)) : 0;
    }

    byte[] getDynamicVector(int index) throws BindingException {
        // An index outside 0 to count-1, or a missing key, gives an empty array rather than an
        // exception. The check reads the count again on each call.
        if (index >= 0 && index < getCount()) {
            final String key = STORAGE_DYNAMIC_VECTOR_KEY + index;
            return storage.containsKey(key) ? storage.getBinary(key) : new byte[0];
        } else {
            return new byte[0];
        }
    }

    byte[] getStaticVector(int index) throws BindingException {
        // Follows the same range and missing-key rules as getDynamicVector, using the "sv" prefix.
        if (index >= 0 && index < getCount()) {
            final String key = STORAGE_STATIC_VECTOR_KEY + index;
            return storage.containsKey(key) ? storage.getBinary(key) : new byte[0];
        } else {
            return new byte[0];
        }
    }
}
