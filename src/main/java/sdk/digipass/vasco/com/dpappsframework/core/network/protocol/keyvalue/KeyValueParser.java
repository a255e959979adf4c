package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.keyvalue;

import java.util.HashMap;
import java.util.Map;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPKeyValueParser;
import sdk.digipass.vasco.com.dpappsframework.core.utils.TextUtils;

public class KeyValueParser implements DPKeyValueParser {
	 public static final String DEFAULT_PARAMETERS_SEPARATOR = XStrings.getAmpersandMarker();
	    public static final String DEFAULT_KEY_VALUE_SEPARATOR = XStrings.getEqualsMarker();
	    private String networkParametersSeparator = DEFAULT_PARAMETERS_SEPARATOR;
	    private String networkKeyValueSeparator = DEFAULT_KEY_VALUE_SEPARATOR;
	    /**
	     * Holds the pairs from every parse on this chain, since each copy starts from its source's
	     * map.
	     */
	    private HashMap<String, String> params;
	    
	    /**
		 * Constructs the KeyValueParser
		 */

		public KeyValueParser() {
			this.params = new HashMap<>();
		}

		/**
		 * Constructs the KeyValueParser as a copy of the given parser
     *
     * @param KeyValueParser
		 */

		public KeyValueParser(KeyValueParser srcParser) {
			// The map is copied, so pairs parsed into the copy do not leak back into the source
			// parser.
			this.params = new HashMap<>(srcParser.params);
			this.networkParametersSeparator	= srcParser.networkParametersSeparator;
			this.networkKeyValueSeparator = srcParser.networkKeyValueSeparator;
		}
		
		/**
		 * Puts the string as key and string as the value into HashMap
		 * @param String key
		 * @param String value
         */

		private void put(String key, String value) {
			this.params.put(key, value);			
		}
		
		/**
		 * Return the network protocol key value
		 *
		 * @return Protocol
		 */

		@Override
		public DPNetworkRequest.Protocol getProtocol() { return DPNetworkRequest.Protocol.KEY_VALUE; }
		
		/**
		 * Returns a copy of this parser with the pairs of the given string added
         *
         * @param String
		 * @return KeyValueParser
		 */

		@Override
		public KeyValueParser parse(final String simple) throws DPAPPSFrameworkException {
			// The result keeps the pairs already in this parser; a repeated key takes the new
			// value.
			KeyValueParser parser = new KeyValueParser(this);
			parser.parseParams(simple);
			return parser;
		}

		/**
		 *  Checks if key is present in the HashMap or not
         *
         * @param String key
		 * @return true if present otherwise false
		 */

		public boolean hasKey(String key) {
			return this.params.containsKey(key);
		}
		
		/**
		 * Returns the value corresponding to the given key
		 *
		 * @param String key
		 * @return key's value
		 */

		public String getValue(String key) {
			// Returns null both for a missing key and for a key stored with a null value; use
			// hasKey to tell them apart.
			return this.params.get(key);
		}
		
		/**
		 * Parses the string and put the pair in the HashMap.
		 * @param String simple which is a string of pairs key/value
		 *
		 * @throws DPAPPSFrameworkException -if parsing fails
		 *
		 */

		 public void parseParams(String simple) throws DPAPPSFrameworkException {
			// Splitting and pairing are done by TextUtils.parseMap with this parser's separators;
			// later pairs overwrite earlier ones with the same key.
			for (Map.Entry<String, String> entry : TextUtils.parseMap(simple, networkParametersSeparator, networkKeyValueSeparator).entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
}
