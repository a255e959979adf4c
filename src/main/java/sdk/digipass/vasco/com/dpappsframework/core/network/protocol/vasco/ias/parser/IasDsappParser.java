/*
 * Adds return code and message keys plus the server-side exchange keys to IasParser's error keys.
 * newParser builds a same-typed copy that carries six of these keys across.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.ias.parser;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class IasDsappParser extends IasParser
{
    /**
     * Reads the same XStrings getters as IasParser's errorCode and errorMessage, so both pairs
     * hold equal key names unless one is reassigned.
     */
    protected String returnCode = IasDsappParserKeys.RETURN_CODE_KEY;
    protected String returnMessage = IasDsappParserKeys.RETURN_MESSAGE_KEY;
    protected String serverEphemeralPublicKey = IasDsappParserKeys.SERVER_EPHEMERAL_PUBLIC_KEY_KEY;
    protected String salt = IasDsappParserKeys.SALT_KEY;
    protected String serverEvidenceMessage = IasDsappParserKeys.SERVER_EVIDENCE_MESSAGE_KEY;
    protected String encryptedLicenseActivationMessage = IasDsappParserKeys.ENCRYPTED_LICENSE_ACTIVATION_MESSAGE_KEY;
    protected String encryptedCounter = IasDsappParserKeys.ENCRYPTED_COUNTER_KEY;
    protected String mac = IasDsappParserKeys.MAC_KEY;
    protected String instanceActivationMessage = IasDsappParserKeys.INSTANCE_ACTIVATION_MESSAGE_KEY;
    protected String encryptedLoginDetails = IasDsappParserKeys.ENCRYPTED_LOGIN_DETAILS_KEY;

    /**
     * Copies key fields after the base configuration, so a key reassigned on this instance carries
     * into the copy. For example, if salt was changed on the source, the new parser gets that
     * value instead of its default. Fields not copied here keep their initializer values in the
     * new parser.
     */
    protected void copyTo(IasDsappParser p)
    {
        super.copyTo(p);

        p.serverEphemeralPublicKey = this.serverEphemeralPublicKey;
        p.salt = this.salt;
        p.serverEvidenceMessage = this.serverEvidenceMessage;
        p.encryptedLicenseActivationMessage = this.encryptedLicenseActivationMessage;
        p.encryptedCounter = this.encryptedCounter;
        p.mac = this.mac;

    }

    @Override
    protected IasDsappParser newParser()
    {
        // The new instance starts with every key at its default, and copyTo then overwrites the
        // copied ones.
        IasDsappParser parser = new IasDsappParser();
        copyTo(parser);
        return parser;
    }

    private static class IasDsappParserKeys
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
