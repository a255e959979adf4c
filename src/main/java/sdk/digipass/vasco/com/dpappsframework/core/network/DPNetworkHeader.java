package sdk.digipass.vasco.com.dpappsframework.core.network;

/**
 * The key and value are passed unchanged to setRequestProperty when the request is sent.
 */
public class DPNetworkHeader {


    /// The header name.
    private String key;

    /// The value for the header.
    private String value;

    /// The header name.
    public String getKey() {
        return key;
    }

    /// The value for the header.
    public String getValue() {
        return value;
    }

    /// Sets the header name.
    public void setKey(String key) {
        this.key = key;
    }

    /// Sets the value for the header.
    public void setValue(String value) {
        this.value = value;
    }
}
