package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.text;

import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkParser;

/**
 * Holds a raw response string without interpreting it.
 */
public class TextParser implements DPNetworkParser {
	private String text;
	private boolean parsed = false;

	/**
	 * Constructs the TextParser
	 */

	public TextParser() {
	}

	/**
	 * Constructs the TextParser as a copy of the given parser
	 */

	public TextParser(TextParser srcParser) {
		this.text	 = srcParser.text;
		this.parsed	 = srcParser.parsed;
	}

	/**
	 * Returns the Protocol (TEXT)
	 *
	 * @return Protocol
	 */

	@Override
	public DPNetworkRequest.Protocol getProtocol() { return DPNetworkRequest.Protocol.TEXT; }
	
	/**
	 * Creates a new parser
	 * @param String simple
     * @return TextParser
	 */

	@Override
	public TextParser parse(final String simple) {
		// The copy is updated, so this parser stays a reusable template.
		TextParser parser = new TextParser(this);
		parser.setText(simple);
		return parser;
	}

	/**
	 * Sets the text
	 * @param String text
	 */

	public void setText(String text) {
		// Any string, including null, is stored as given and marks the parser as parsed.
		this.parsed = true;
		this.text = text;
	}
	
}
