/*
 * Adds the key names for user id, domain, instance id and encrypted notification id to
 * IasFormatter's version and gateway-id keys. Each value is read once from XStrings through the
 * private holder class.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.ias.formatter;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class IasNotificationRegistrationFormatter extends IasFormatter
{
    protected String userId = IasNotificationRegistrationFormatterKeys.USER_ID_KEY;
    protected String domain = IasNotificationRegistrationFormatterKeys.DOMAIN_KEY;
    protected String digipassInstanceId = IasNotificationRegistrationFormatterKeys.DIGIPASS_INSTANCE_ID_KEY;
    protected String encryptedNotificationId = IasNotificationRegistrationFormatterKeys.ENCRYPTED_NOTIFICATION_ID_KEY;

    private static class IasNotificationRegistrationFormatterKeys
    {
        /**
         * Takes the upper-case user id key from XStrings, a different getter from any other user
         * id key.
         */
        public static final String USER_ID_KEY = XStrings.getUserIdUpperKey();
        public static final String DOMAIN_KEY = XStrings.getDomainKey();
        public static final String DIGIPASS_INSTANCE_ID_KEY = XStrings.getDigipassInstanceIdKey();
        public static final String ENCRYPTED_NOTIFICATION_ID_KEY = XStrings.getEncryptedNotificationIdKey();
    }
}
