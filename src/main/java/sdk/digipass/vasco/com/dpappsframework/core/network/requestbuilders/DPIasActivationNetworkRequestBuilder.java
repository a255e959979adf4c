/*
 * An IAS activation request builder that adds nothing to DPIasNetworkRequestBuilder.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.requestbuilders;

public class DPIasActivationNetworkRequestBuilder extends DPIasNetworkRequestBuilder {

}
