/*
 * An IAS notification registration request builder that adds nothing to
 * DPIasNetworkRequestBuilder.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.requestbuilders;

public class DPIasNotificationRegistrationNetworkRequestBuilder extends DPIasNetworkRequestBuilder {

}
