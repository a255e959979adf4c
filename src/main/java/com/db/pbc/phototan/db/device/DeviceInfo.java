/*
 * Serializable holder for device model, language, OS version and app version. All four are set
 * once by the constructor, stored as given (null included), and read through getters; there are no
 * setters.
 */
package com.db.pbc.phototan.db.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private String deviceModel;
    private String deviceLanguage;
    private String deviceOsVersion;
    private String appVersion;

    public DeviceInfo(String deviceModel, String deviceLanguage, String deviceOsVersion, String appVersion) {
        this.deviceModel = deviceModel;
        this.deviceLanguage = deviceLanguage;
        this.deviceOsVersion = deviceOsVersion;
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }
}
