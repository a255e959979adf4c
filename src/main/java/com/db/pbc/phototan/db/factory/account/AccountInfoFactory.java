package com.db.pbc.phototan.db.factory.account;

import android.content.Context;

import com.db.pbc.phototan.db.core.environment.DeviceInfoProvider;
import com.db.pbc.phototan.db.device.DeviceInfo;

/**
 * Hands out the account info provider, keeping callers tied only to its interface and not to the
 * class behind it.
 */
public class AccountInfoFactory {

    /**
     * Creates an instance of {@link AccountInfoProvider}, backed by {@link DeviceInfoProvider}.
     *
     * @param context On which we create instance of {@link DeviceInfoProvider}.
     * @return Instance that can be used to load device information.
     */
    public static AccountInfoProvider create(final Context context) {
        // Each call builds a new provider from the given context; nothing is cached here.
        return new DeviceInfoProvider(context);
    }

    /**
     * Returns information about the account/device.
     */
    public interface AccountInfoProvider {

        /**
         * @return {@link DeviceInfo} containing information about mobile device.
         */
        DeviceInfo getAccountInfo();
    }
}
