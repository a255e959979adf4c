/*
 * Formats request parameters as one JSON object. formatParams builds the object from the map, and
 * getFormatted and getRequestBody both serialize it. Calling either getter before formatParams
 * throws NullPointerException, because the field is still null.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.json;

import java.util.Map;

import org.json.JSONObject;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkRequestFormatter;

public class JSONFormatter implements DPNetworkRequestFormatter {
	private JSONObject formattedParams;
	
	@Override
	public String getFormatted() {
		return this.formattedParams.toString();
	}

	@Override
	public String getContentType() {
		return XStrings.getJsonContentType();
	}

	@Override
	public String getAcceptType() {
		return XStrings.getJsonUtf8ContentType();
	}

	@Override
	public String getRequestBody() {
		return this.formattedParams.toString();
	}

	@Override
	public void formatParams(Map<String, Object> params) throws DPAPPSFrameworkException {
		if (params == null) {
			// A null map gives an empty object, so the body serializes to {} rather than failing.
			formattedParams = new JSONObject();
		}
		else {
			formattedParams = new JSONObject(params);
		}
	}
}
