/*
 * Contract for turning a parameter map into a request body plus its content and accept types; call
 * formatParams first.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol;

import java.util.Map;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public interface DPNetworkRequestFormatter {

	void formatParams(Map<String, Object> params) throws DPAPPSFrameworkException;

	String getFormatted();

	String getContentType();

	String getAcceptType();

	String getRequestBody();

}
