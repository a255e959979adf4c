package sdk.digipass.vasco.com.dpappsframework.core.utils;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

/**
 * Holds the protection type keys. Each value is read once from XStrings when the class loads, so
 * it is fixed for the life of the process.
 */
public class DPExtraId {
    public static final String PROTECTION_TYPE_UNKNOWN = XStrings.getProtectionTypeUnknownKey();
    public static final String PROTECTION_TYPE_NO_PIN = XStrings.getProtectionTypeNoPinKey();
    public static final String PROTECTION_TYPE_PIN = XStrings.getProtectionTypePinKey();
    public static final String PROTECTION_TYPE_FINGERPRINT = XStrings.getProtectionTypeFingerprintKey();
    public static final String PROTECTION_TYPE_FACE = XStrings.getProtectionTypeFaceKey();
    public static final String PROTECTION_TYPE_VOICE = XStrings.getProtectionTypeVoiceKey();



}
