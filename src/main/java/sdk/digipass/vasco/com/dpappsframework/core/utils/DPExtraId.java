/*
 * Holds six protection-type constants, each a String read once from an XStrings getter when the
 * class loads; compare them with equals, since they are strings, not ints.
 */
package sdk.digipass.vasco.com.dpappsframework.core.utils;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class DPExtraId {
    public static final String PROTECTION_TYPE_UNKNOWN = XStrings.getNumberZero();
    public static final String PROTECTION_TYPE_NO_PIN = XStrings.getNumberOne();
    public static final String PROTECTION_TYPE_PIN = XStrings.getNumberTwo();
    public static final String PROTECTION_TYPE_FINGERPRINT = XStrings.getNumberThree();
    public static final String PROTECTION_TYPE_FACE = XStrings.getNumberFour();
    public static final String PROTECTION_TYPE_VOICE = XStrings.getNumberFive();



}
