package devicebinding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 *  Identifiers of this device, as Android gives them.
 *
 */
public class DeviceIdentifier {
    private static final String PREFERENCES_NAME = "devicebinding";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * The ANDROID_ID of this device, app signing key and user; null when Android has none.
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The telephony device id; without READ_PHONE_STATE Android throws SecurityException.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? null : telephonyManager.getDeviceId();
    }

    /**
     * A random id made on first use and kept in the app's private preferences, so it stays the
     * same until the app data is cleared.
     */
    public String getStoredDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
