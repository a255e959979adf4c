/*
 * Factory for a settings reader. It reads named boolean flags, with or without a default, plus an
 * integer mode, and it can flush or reset.
 */
package com.db.pbc.phototan.db.provider.security.pin;

import com.db.pbc.phototan.db.feature.pin.storage.PinVerifier;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class SettingsReaderProvider {

    public interface SettingsReader {
        boolean getFlag(String name) throws DPAPPSFrameworkException;
        boolean getFlagOrDefault(String name, boolean defaultValue) throws DPAPPSFrameworkException;
        /**
         * Returns a boxed Boolean and, unlike the flag getters, declares no exception; check the
         * result for null before unboxing.
         */
        Boolean isWeakPin(String name);
        int getMode();
        void flush() throws DPAPPSFrameworkException;
        void reset();
    }

    public static SettingsReader create() {
        return new PinVerifier();
    }
}
