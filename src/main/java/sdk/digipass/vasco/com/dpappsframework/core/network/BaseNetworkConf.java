/*
 * Holds a request type, a server URL and a timeout behind getters; this class has no setters and
 * never assigns the fields, so they keep their null or zero defaults.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network;

public class BaseNetworkConf {

    private DPNetworkRequest.RequestType requestType;

    private String serverUrl;

    private int timeout;

    public DPNetworkRequest.RequestType getRequestType() {
        return requestType;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getTimeout() {
        return timeout;
    }
}
