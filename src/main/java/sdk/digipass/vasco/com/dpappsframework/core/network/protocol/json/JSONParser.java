package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPJSONParser;

public class JSONParser implements DPJSONParser {
	private JSONObject parsedJSON;

	@Override
	public DPNetworkRequest.Protocol getProtocol() { return DPNetworkRequest.Protocol.JSON; }
	
	@Override
	public JSONParser parse(final String simple) throws DPAPPSFrameworkException {
		// Goes through newParser so a subclass's configure hook applies to each result parser.
		JSONParser parser = newParser();
		parser.parseJson(simple);
		return parser;
	}
	
	/**
	 * Override this method in case to configure the JSON parser
	 *
	 * @param- JSONParser
	 */

	protected void configure(JSONParser parser) {
	}
	
	/**
     * Creates a new JSONParser
     * @return JSONParser
	 */

	protected JSONParser newParser() {
		JSONParser parser = new JSONParser();
		configure(parser);
		return parser;
	}

	/**
	 * Parses the JSON string
     *
     * @param- JSON string
	 *
	 * @throws DPAPPSFrameworkException - if the string is not valid JSON
	 */

	public void parseJson(String simple) throws DPAPPSFrameworkException {
		try {
			this.parsedJSON = new JSONObject(simple);
		} catch (JSONException e) {
			e.printStackTrace();
			// The JSONException is kept as the cause of the framework exception.
			throw new DPAPPSFrameworkException(-14807, e);
		}
	}
}
