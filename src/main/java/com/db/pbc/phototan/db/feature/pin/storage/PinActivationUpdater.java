package com.db.pbc.phototan.db.feature.pin.storage;

import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;
import com.db.pbc.phototan.db.provider.security.pin.SettingsWriterProvider;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;

public class PinActivationUpdater implements SettingsWriterProvider.SettingsWriter {
    @Override
    public void putString(String key, String value) throws DPAPPSFrameworkException {
        DigipassHolder digipassHolder = DPApplicationContext.k().i();
        for (String digipassID : digipassHolder.p("db_phototan_3_0_0_activation")) {
            digipassHolder.n("db_phototan_3_0_0_activation", digipassID).a(key, value);
        }

        OptionalFlagStoreProvider.create().setValue(value);
    }
}
