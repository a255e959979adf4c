/*
 * Factory for a store holding one string value, which can be read back either as the string or as
 * a flag.
 */
package com.db.pbc.phototan.db.provider.security.pin;

import com.db.pbc.phototan.db.feature.pin.storage.PinSecureStore;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class OptionalFlagStoreProvider {

    public interface OptionalFlagStore {
        void setValue(String value) throws DPAPPSFrameworkException;
        String getValue() throws DPAPPSFrameworkException;
        /**
         * Returns a boxed Boolean, so the result may be null and must be checked before unboxing.
         */
        Boolean getOptionalValue() throws DPAPPSFrameworkException;
    }

    public static OptionalFlagStore create() {
        return new PinSecureStore();
    }
}
