package sdk.digipass.vasco.com.dpappsframework.core.network;

/**
 * Receives the response of a network request.
 */
public interface DPNetworkRequestListener {

    /**
     * Receives the finished response, which carries either parsed content or an exception.
     */
    void onResponse(DPNetworkResponse networkResponse);
}
