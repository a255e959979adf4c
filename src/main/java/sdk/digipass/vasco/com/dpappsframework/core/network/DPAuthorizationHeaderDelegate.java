package sdk.digipass.vasco.com.dpappsframework.core.network;

/**
 * Delegate to be used to generate Authorization header.
 * If it returns nil or empty the request won't contain any Authorization header.
 */
public interface DPAuthorizationHeaderDelegate {

    /**
     * A callback method to generate a dynamic string to be added in the Authorization HTTP header
     *
     * @return string to be used as Authorization header
     */
    String getAuthorizationHeader();
}
