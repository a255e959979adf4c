/*
 * Single-byte tag constants. The array references are final, but any caller can still change their
 * contents.
 */
package app.tlv;

public final class Tags {
	public static final byte[] tagA0 = { (byte) 0xA0 };
	public static final byte[] tagA1 = { (byte) 0xA1 };
	public static final byte[] tagB0 = { (byte) 0xB0 };
	public static final byte[] tagB1 = { (byte) 0xB1 };
	public static final byte[] tagB2 = { (byte) 0xB2 };
	public static final byte[] tagB3 = { (byte) 0xB3 };
}
