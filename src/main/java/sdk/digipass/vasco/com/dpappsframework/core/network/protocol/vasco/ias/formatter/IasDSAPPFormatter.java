/*
 * Adds the key names for registration id, client ephemeral public key and client evidence message
 * to the keys inherited from IasFormatter.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.ias.formatter;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class IasDSAPPFormatter extends IasFormatter
{
    /**
     * Uses the lookup variant of the registration id key, a different XStrings getter from the one
     * IasActivationFormatter uses.
     */
    protected String registrationId = IasDsappFormatterKeys.REGISTRATION_ID_KEY;
    protected String clientEphemeralPublicKey = IasDsappFormatterKeys.CLIENT_EPHEMERAL_PUBLIC_KEY_KEY;
    protected String clientEvidenceMessage = IasDsappFormatterKeys.CLIENT_EVIDENCE_MESSAGE_KEY;

    private static class IasDsappFormatterKeys
    {
        public static final String REGISTRATION_ID_KEY = XStrings.getRegistrationIdLookupKey();
        public static final String CLIENT_EPHEMERAL_PUBLIC_KEY_KEY = XStrings.getClientEphemeralKey();
        public static final String CLIENT_EVIDENCE_MESSAGE_KEY = XStrings.getClientEvidenceMessageKey();
    }
}
