package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.customseparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkParser;

/**
 * Parser that splits content using a separator
 */

public class CustomSeparatorParser implements DPNetworkParser {

	/**
	 * Starts empty until parseContent runs.
	 */
	private List<String> parsedList = new ArrayList<String> ();
	private boolean parsed = false;
	private String separator;

	/**
	 * Constructs the CustomSeparatorParser with the given separator
	 *
	 * @param String separator
	 */
	public CustomSeparatorParser(String separator) {
		this.separator = separator;
	}

	/**
	 * Constructs the CustomSeparatorParser as a copy of the given parser
	 * 
	 */
	public CustomSeparatorParser(CustomSeparatorParser srcParser) {
		// The list reference is shared, not copied; this is safe only because splitInto replaces
		// the list rather than changing it.
		this.parsedList	= srcParser.parsedList;
		this.parsed		= srcParser.parsed;
		this.separator	= srcParser.separator;
	}
	
	/**
	 * Splits the string in the list using the separator as a delimiter
	 *
	 * @param String simple
	 * @param String separator
     *
	 */
	private void splitInto(String simple, String separator) {
		// String.split treats the separator as a regular expression, so characters such as "|" or
		// "." need escaping. Trailing empty fields are dropped, e.g. "a;b;;" with separator ";"
		// gives [a, b]. The list from Arrays.asList has a fixed size.
		this.parsedList = Arrays.asList(simple.split(separator));
	}

	/**
	 * Returns the protocol (CUSTOM_SEPARATOR)
	 * 
	 * @return Protocol
	 */

	@Override
	public DPNetworkRequest.Protocol getProtocol() { return DPNetworkRequest.Protocol.CUSTOM_SEPARATOR; }
	
	/**
	 * Returns a copy of this parser holding the parsed string
	 * 
	 * @param String simple
     * @return CustomSeparatorParser
	 */

	@Override
	public CustomSeparatorParser parse(final String simple) {
		// Parsing a copy leaves this template parser unchanged, so it can be reused for every
		// response.
		CustomSeparatorParser parser = new CustomSeparatorParser(this);
		parser.parseContent(simple);
		return parser;
	}

	/**
	 * Splits the string in the list using the separator as a delimiter
	 * 
	 * @param String simple
     *
	 */

	public void parseContent(String simple) {
		// The flag is set before splitting, so it stays true even if splitting throws.
		this.parsed = true;
		splitInto(simple, this.separator);
	}
}
