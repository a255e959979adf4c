package sdk.digipass.vasco.com.dpappsframework.core.activation.communications.authentication;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

/**
 * Authentication provider holding a user identity and password.
 *
 */
public class DSAPPAuthenticationDelegate implements AuthenticationDelegate {

    /**
     * Separator between URL parameters.
     */
    public static final String URL_PARAMETERS_SEPARATOR = 
            XStrings.getAmpersandSeparator();

    /**
     * Key/Value separator.
     */
    public static final String URL_PARAMETERS_KEY_VALUE_SEPARATOR = 
            XStrings.getEqualsDelimiter();

    /**
     * The identity and password have no accessors, so only this class reads them.
     */
    private String userIdentity;

    private String userPassword;

}
