/*
 * DSAPPHelper subclass that declares only fields: a log tag, a DPIasDsappNetworkRequestBuilder, a
 * registration id, an integer version and a gateway id.
 */
package sdk.digipass.vasco.com.dpappsframework.core.dsapp;

import sdk.digipass.vasco.com.dpappsframework.core.network.requestbuilders.DPIasDsappNetworkRequestBuilder;

public class DSAPPHelperIAS extends DSAPPHelper {

    private String TAG;
    private DPIasDsappNetworkRequestBuilder requestBuilder;
    private String registrationId;
    private int version;
    private String digipassGatewayId;
}
