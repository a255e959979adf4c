/*
 * Formats request parameters as one string of key-separator-value entries joined by a parameter
 * separator, both taken from XStrings markers. formatParams resets the result, then walks the map
 * through appendEntries, appendEntry, appendSeparator and appendKeyValue. Each of these is
 * protected, so a subclass can replace one step. getFormatted and getRequestBody return the same
 * string.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.keyvalue;

import java.util.Map;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkRequestFormatter;

public class KeyValueFormatter implements DPNetworkRequestFormatter {
	 public static final String DEFAULT_PARAMETERS_SEPARATOR = XStrings.getAmpersandMarker();
	    public static final String DEFAULT_KEY_VALUE_SEPARATOR = XStrings.getEqualsMarker();
	    private String networkParametersSeparator = DEFAULT_PARAMETERS_SEPARATOR;
	    private String networkKeyValueSeparator = DEFAULT_KEY_VALUE_SEPARATOR;
	    private String formattedParameters;
	    
		@Override
		public String getFormatted() {
			return this.formattedParameters;
		}

		@Override
		public String getContentType() {
			return XStrings.getAnyContentType();
		}

		@Override
		public String getAcceptType() {
			return XStrings.getFormUrlEncodedContentType();
		}

		@Override
		public String getRequestBody() {
			return this.formattedParameters;
		}

		@Override
		public void formatParams(final Map<String, Object> params) throws DPAPPSFrameworkException {
			// Reset first, so a null or empty map gives an empty string instead of text left over
			// from an earlier call.
			formattedParameters = "";
			if ((params != null) && (!params.isEmpty())) {
				StringBuilder builder = new StringBuilder();
				appendEntries(builder, params);
				formattedParameters = builder.toString();
			}
		}
		
		/**
		 * Adds entries to the String Builder
		 * @param StringBuilder
		 * @param key-value params
		 */
		
		protected void appendEntries(StringBuilder builder, Map<String, Object> params) {
			// Entries come out in the map's own iteration order.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				appendEntry(builder, entry);
			}
		}
		
		/**
		 * Adds key/value entry into string builder
		 * @param StringBuilder
		 * @param key-value param
		 */
		
		protected void appendEntry(StringBuilder builder, Map.Entry<String, Object> entry) {
			appendSeparator(builder);
			appendKeyValue(builder, entry);
		}
		
		/**
		 * Adds key/value params to string builder
		 * 
		 * @param StringBuilder
		 * @param key-value param
		 */
		
		protected void appendKeyValue(StringBuilder builder, Map.Entry<String, Object> entry) {
			// Built by string concatenation, so a null value appears as the text null.
			builder.append(entry.getKey() + networkKeyValueSeparator + entry.getValue());
		}
		
		/**
		 * Adds separator in between the entries of the params
		 * @param StringBuilder
		 */
		
		protected void appendSeparator(StringBuilder builder) {
			// An empty builder marks the first entry. For a map {a:1, b:2}, the first call adds
			// nothing and the second puts the separator between the two pairs.
			if (builder.length() != 0) {
				builder.append(this.networkParametersSeparator);
			}
		}
}
