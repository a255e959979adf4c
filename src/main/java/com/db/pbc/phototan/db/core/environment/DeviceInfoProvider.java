/*
 * Supplies the AccountInfoFactory with a DeviceInfo snapshot built from the current locale, the
 * build properties and the installed package version, read anew on every call.
 */
package com.db.pbc.phototan.db.core.environment;

import android.content.Context;
import android.os.Build;

import com.db.pbc.phototan.db.device.DeviceInfo;
import com.db.pbc.phototan.db.factory.account.AccountInfoFactory;

public class DeviceInfoProvider implements AccountInfoFactory.AccountInfoProvider{

    private final Context context;

    public DeviceInfoProvider(Context context){
        this.context = context;
    }

    @Override
    public DeviceInfo getAccountInfo() {
        // Display name of the configuration locale's language, such as English, rather than a code
        // such as en.
        String deviceLanguage = context.getResources().getConfiguration().locale.getDisplayLanguage();
        String deviceType = Build.MANUFACTURER + ' ' + Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        // Stays empty when the package lookup throws, so a failed lookup yields an empty version
        // instead of an exception.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }

        return new DeviceInfo(deviceType, deviceLanguage, osVersion, appVersion);
    }
}
