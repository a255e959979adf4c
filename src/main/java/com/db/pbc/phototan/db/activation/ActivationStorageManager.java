package com.db.pbc.phototan.db.activation;

import app.crypto.CryptoUtils;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.storage.Storage;

/**
 * Keeps the device code computed from the scanned activation letter until the online login sends
 * it. It lives in its own SDK storage, like the PIN and token stores.
 */
public class ActivationStorageManager {

    private static final String ACTIVATION_STORAGE_ID = "ACTIVATION_STORAGE_ID"; //internal identifier, don't localize
    private static final String ACTIVATION_STORAGE_SALT = CryptoUtils.toHex(new byte[32]);
    private static final int ACTIVATION_STORAGE_ITERATION_COUNT = 300;

    private static final String DEVICE_CODE_KEY = "DEVICECODEKEY"; //internal identifier, don't localize

    private static final ActivationStorageManager instance = new ActivationStorageManager();

    private ActivationStorageManager() {
    }

    public static ActivationStorageManager getInstance() {
        return instance;
    }

    /**
     * Fails with the storage's unknown-key error when no letter was scanned.
     */
    public String getDeviceCode() throws DPAPPSFrameworkException {
        return openStorage().getString(DEVICE_CODE_KEY);
    }

    public void setDeviceCode(String deviceCode) throws DPAPPSFrameworkException {
        openStorage().storeString(DEVICE_CODE_KEY, deviceCode);
    }

    public void clear() throws DPAPPSFrameworkException {
        Storage storage = openStorage();
        if (storage.tryGetString(DEVICE_CODE_KEY)) {
            storage.removeValue(DEVICE_CODE_KEY);
        }
    }

    /**
     * Opened on each call, because the storage needs the SDK context, which is created after this
     * object.
     */
    private Storage openStorage() throws DPAPPSFrameworkException {
        return new Storage(ACTIVATION_STORAGE_ITERATION_COUNT, ACTIVATION_STORAGE_SALT, ACTIVATION_STORAGE_ID);
    }
}
