/*
 * Base for the IAS request builders: it extends DPNetworkRequest.DPNetworkRequestBuilder with a
 * protocol field that starts at 0.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.requestbuilders;

import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;

public class DPIasNetworkRequestBuilder extends DPNetworkRequest.DPNetworkRequestBuilder {

    protected int protocol = 0;

    /**
     * Protected, so only subclasses and same-package code can create instances.
     */
    protected DPIasNetworkRequestBuilder() {
    }
}
