/*
 * Adds the key names for server ephemeral public key, salt, evidence message, encrypted activation
 * message, encrypted counter, MAC, instance activation message and login details. newParser
 * returns a copy of the same type that also keeps pendingValue.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.ias.parser;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class IasActivationParser extends IasParser
{
    protected String serverEphemeralPublicKey = IasActivationParserKeys.SERVER_EPHEMERAL_PUBLIC_KEY_KEY;
    protected String salt = IasActivationParserKeys.SALT_KEY;
    protected String serverEvidenceMessage = IasActivationParserKeys.SERVER_EVIDENCE_MESSAGE_KEY;
    protected String encryptedLicenseActivationMessage = IasActivationParserKeys.ENCRYPTED_LICENSE_ACTIVATION_MESSAGE_KEY;
    protected String encryptedCounter = IasActivationParserKeys.ENCRYPTED_COUNTER_KEY;
    protected String mac = IasActivationParserKeys.MAC_KEY;
    protected String instanceActivationMessage = IasActivationParserKeys.INSTANCE_ACTIVATION_MESSAGE_KEY;
    protected String encryptedLoginDetails = IasActivationParserKeys.ENCRYPTED_LOGIN_DETAILS_KEY;

    /**
     * Has no default and is set nowhere in this class; its only use here is being carried into
     * parsers made by newParser.
     */
    protected String pendingValue;

    /**
     * Overloads rather than overrides the IasParser version, since the parameter type differs;
     * super.copyTo resolves to IasParser.copyTo. The key fields are not copied, so the new parser
     * gets them from its own field initializers.
     */
    protected void copyTo(IasActivationParser p)
    {
        super.copyTo(p);

        p.pendingValue = this.pendingValue;
    }

    @Override
    protected IasActivationParser newParser()
    {
        // A fresh instance re-runs the key field initializers; copyTo then adds the base
        // configuration and pendingValue.
        IasActivationParser parser = new IasActivationParser();
        copyTo(parser);
        return parser;
    }

    private static class IasActivationParserKeys
    {
        public static final String RETURN_CODE_KEY = XStrings.getErrorCodeKey();
        public static final String RETURN_MESSAGE_KEY = XStrings.getErrorMessageKey();
        public static final String SERVER_EPHEMERAL_PUBLIC_KEY_KEY = XStrings.getServerEphemeralPublicKeyKey();
        public static final String ENCRYPTED_LICENSE_ACTIVATION_MESSAGE_KEY = XStrings.getEncryptedLicenseActivationMessageKey();
        public static final String ENCRYPTED_COUNTER_KEY = XStrings.getEncryptedCounterKey();
        public static final String SALT_KEY = XStrings.getSaltLookupKey();
        public static final String SERVER_EVIDENCE_MESSAGE_KEY = XStrings.getServerEvidenceMessageKey();
        public static final String MAC_KEY = XStrings.getMacKey();
        public static final String INSTANCE_ACTIVATION_MESSAGE_KEY = XStrings.getInstanceActivationMessageKey();
        public static final String ENCRYPTED_LOGIN_DETAILS_KEY = XStrings.getEncryptedLoginDetailsKey();
    }
}
