/*
 * Mutable public-field holder that the facade's calls take in and the envelope parser returns.
 */
package app.tlv;

public class CallParams {

	public String serialNumber;

	public String sessionId;

	public String challenge;

	public String pinCode;

	public boolean pinRequired;

	public byte format;

	public byte type;

	public byte digits;

	public String userName;
}
