/*
 * Factory for a writer that stores a string under a key; each write can throw the SDK framework
 * exception.
 */
package com.db.pbc.phototan.db.provider.security.pin;

import com.db.pbc.phototan.db.feature.pin.storage.PinActivationUpdater;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class SettingsWriterProvider {

    public interface SettingsWriter {
        void putString(String key, String value) throws DPAPPSFrameworkException;
    }

    /**
     * Creates a new writer on every call.
     */
    public static SettingsWriter create() {
        return new PinActivationUpdater();
    }
}
