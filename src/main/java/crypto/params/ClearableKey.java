package crypto.params;

import org.bouncycastle.crypto.CipherParameters;
import util.bytes.Arrays2;

public class ClearableKey
	implements CipherParameters
{
	/**
	 * Always a private copy, so the caller's array stays untouched and clear() wipes only this
	 * copy.
	 */
	private byte[]	key;

	public ClearableKey(byte[] key)
	{
		this(key, 0, key.length);
	}
	public ClearableKey(byte[] key, int keyOff, int keyLen)
	{
		this.key = new byte[keyLen];

		System.arraycopy(key, keyOff, this.key, 0, keyLen);
	}
	/**
	 * Warning: ClearableKey does not wipe out the key material passed to it.
	 */
	public void clear()
	{
		// Zeroes the held copy in place; any array earlier returned by getKey() shows the zeros
		// too, since it is the same array.
		Arrays2.fill(key, (byte)0);
	}
	public byte[] getKey()
	{
		return key;
	}
}
