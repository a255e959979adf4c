/*
 * Builds an authorization header value from a stored user name and password.
 * getAuthorizationHeader joins the pair with the XStrings pair format, Base64-encodes its UTF-8
 * bytes on a single line, then wraps the result in the basic-auth format. Subclasses can override
 * getCredentials or buildHeader to change either step.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.authorization;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPAuthorizationHeaderDelegate;

public class BasicAuthenticationDelegate implements DPAuthorizationHeaderDelegate {

    private String userName;
    private String password;

    public BasicAuthenticationDelegate(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
    
    private String base64Encode(final String str) {
    	try {
    		return Base64.encodeToString(str.getBytes(XStrings.getUtf8Name()), Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// Reached only if the charset name from XStrings is not supported, so the header is
			// then built around an empty encoded string.
			return "";
		}
    }

	@Override
	public String getAuthorizationHeader()
	{
		return buildHeader(base64Encode(getCredentials()));
    }

	/**
	 * Returns the authorization header
	 * 
	 * @param encodedCredentials Base64 encoded credentials
	 * @return authorization header
	 */

	protected String buildHeader(String encodedCredentials)
	{
		return String.format(XStrings.getBasicAuthFormat(), encodedCredentials);
	}

	/**
	 * Returns the formatted user name and password credentials (lowercase)
	 */

	protected String getCredentials()
	{
		return String.format(XStrings.getPairFormat(), userName, password).toLowerCase();
	}

}
