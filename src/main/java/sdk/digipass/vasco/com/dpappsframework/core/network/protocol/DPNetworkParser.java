package sdk.digipass.vasco.com.dpappsframework.core.network.protocol;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;

/**
 * A parser is used as a template: parse returns a parser holding the result, and the caller reads
 * the parsed data from that returned instance.
 */
public interface DPNetworkParser {

	/**
	 * Parses the given string and returns a parser holding the result
	 * 
	 * @param simple - string representation of an object in a specific protocol
	 *
	 * @return DPNetworkParser
	 *
	 * @throws DPAPPSFrameworkException - if parsing fails
	 *
	 */

	DPNetworkParser parse(final String simple) throws DPAPPSFrameworkException;

	/**
	 * Returns the protocol handled by this parser
	 */

	DPNetworkRequest.Protocol getProtocol();
}
