package com.db.pbc.phototan.db.activation3;

import android.content.Context;

import app.securestore.a_2;
import app.securestore.b_2;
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
    private a_2 storage;
    private String fingerPrint;

    /**
     * Keys of per-instance entries are the prefix followed by the decimal index, for example
     * "dv0", "sv1", "activationVersion2".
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
    ActivationStorage(Context context) throws b_2, DPAPPSFrameworkException {
        this.context = context;
        initStorage();
    }

    /**
     * Opens the storage; if that fails, retries with the fingerprint of the other generator.
     */
    private void initStorage() throws b_2, DPAPPSFrameworkException {

        // The fingerprint is also kept for clearStorage, which reinitializes with the same value
        // that opened the storage.
        try {
            String tmp = "YOUR_FINGERPRINT_LICENSE_KEY";
            fingerPrint = DeviceFingerprintGenerator.b(tmp);
            storage = a_2.O(STORAGE_ID, fingerPrint, STORAGE_ITERATION_COUNT, context);
        } catch (b_2 ignored) {
            String tmp = "YOUR_FINGERPRINT_LICENSE_KEY";
            fingerPrint = DeviceFingerprintGenerator.a(tmp);
            storage = a_2.O(STORAGE_ID, fingerPrint, STORAGE_ITERATION_COUNT, context);
        }
    }

    /**
     * Clears the storage and reinitializes it.
     */
    void clearStorage() throws b_2 {
        // Wipes the content first, then reinitializes with the same fingerprint and iteration
        // count so the object stays usable.
        storage.E();
        storage.T(fingerPrint, STORAGE_ITERATION_COUNT, context);
    }

    /**
     * Returns an empty string when no version is stored for this instance, never null.
     */
    String getActivationVersion(int instanceIndex) throws b_2 {
        String key = STORAGE_ACTIVATION_VERSION_KEY + Integer.toString(instanceIndex);
        return storage.F(key) ? storage.N(key) : "";
    }

    int getCount() throws b_2 {
        // Missing count means no stored activations; a non-numeric value throws
        // NumberFormatException, which callers do not catch.
        return storage.F(STORAGE_COUNT_KEY) ? Integer.parseInt(storage.N(STORAGE_COUNT_KEY)) : 0;
    }

    byte[] getDynamicVector(int index) throws b_2 {
        // Indexes outside 0 to count-1 and missing entries both yield an empty array rather than
        // an exception.
        if (index >= 0 && index < getCount()) {
            final String key = STORAGE_DYNAMIC_VECTOR_KEY + index;
            return storage.F(key) ? storage.M(key) : new byte[0];
        } else {
            return new byte[0];
        }
    }

    byte[] getStaticVector(int index) throws b_2 {
        if (index >= 0 && index < getCount()) {
            final String key = STORAGE_STATIC_VECTOR_KEY + index;
            return storage.F(key) ? storage.M(key) : new byte[0];
        } else {
            return new byte[0];
        }
    }
}
