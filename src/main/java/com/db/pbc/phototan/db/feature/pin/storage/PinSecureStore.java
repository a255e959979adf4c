/*
 * Adapts PinStorage to the optional flag store interface. setValue records the PIN's check digit
 * and protected copy through PinStorage and also saves the PIN in the framework's PasswordHolder.
 * getValue reads the PIN back from PasswordHolder only when PinStorage reports that a PIN exists.
 */
package com.db.pbc.phototan.db.feature.pin.storage;

import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.password.PasswordHolder;

public class PinSecureStore implements OptionalFlagStoreProvider.OptionalFlagStore {

    public static final String STORAGE_ID = "storageID";
    public static final String DPPINSTORAGEID = "DPPINSTORAGEID";

    @Override
    public Boolean getOptionalValue() throws DPAPPSFrameworkException {
       return new PinStorage().hasPin();
    }

    @Override
    public void setValue(String pIn) throws DPAPPSFrameworkException {
        new PinStorage().setPin(pIn);

        PasswordHolder passwordHolder = DPApplicationContext.getInstance().getPasswordHolder();
        passwordHolder.setTimeout(0);
        passwordHolder.storePasswordWithDefaultExtraId(STORAGE_ID, DPPINSTORAGEID, pIn);
    }

    @Override
    public String getValue() throws DPAPPSFrameworkException {
        // hasPin checks the check-digit entry, so an empty string comes back whenever setValue
        // never ran, without querying PasswordHolder.
        if (!new PinStorage().hasPin())
            return "";

        return DPApplicationContext.getInstance().getPasswordHolder().getPassword(STORAGE_ID, DPPINSTORAGEID);
    }
}
