/*
 * Writes a setting in two places: every digipass in the activation group gets generateWithData
 * with the key and value, then the same value goes to the store returned by
 * OptionalFlagStoreProvider.create().
 */
package com.db.pbc.phototan.db.feature.pin.storage;

import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;
import com.db.pbc.phototan.db.provider.security.pin.SettingsWriterProvider;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;

public class PinActivationUpdater implements SettingsWriterProvider.SettingsWriter {
    @Override
    public void putString(String key, String value) throws DPAPPSFrameworkException {
        DigipassHolder digipassHolder = DPApplicationContext.getInstance().getDigipassHolder();
        // When the group holds no digipass the loop does nothing, yet the value is still stored
        // below.
        for (String digipassID : digipassHolder.listGroupIds("db_phototan_3_0_0_activation")) {
            digipassHolder.getDigipass("db_phototan_3_0_0_activation", digipassID).generateWithData(key, value);
        }

        OptionalFlagStoreProvider.create().setValue(value);
    }
}
