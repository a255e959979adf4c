/*
 * Adds the JSON key names for registration id, device code and signature to the version and
 * gateway-id keys inherited from IasFormatter.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.ias.formatter;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class IasActivationFormatter extends IasFormatter
{
    protected String registrationId = IasActivationFormatterKeys.REGISTRATION_ID_KEY;
    protected String deviceCode = IasActivationFormatterKeys.DEVICE_CODE_KEY;
    protected String signature = IasActivationFormatterKeys.SIGNATURE_KEY;

    /**
     * Each constant is read from XStrings once, when this holder class is first used by a
     * constructor.
     */
    private static class IasActivationFormatterKeys
    {
        public static final String REGISTRATION_ID_KEY = XStrings.getRegistrationIdKey();
        public static final String SIGNATURE_KEY = XStrings.getSignatureKey();
        public static final String DEVICE_CODE_KEY = XStrings.getDeviceCodeKey();
    }

}
