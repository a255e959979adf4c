package sdk.digipass.vasco.com.dpappsframework.core.activation.communications.authentication;

/**
 * Common type of the authentication providers.
 *
 */
public interface AuthenticationDelegate {

}
