/*
 * Pairs raw key bytes with other cipher parameters in one CipherParameters object. The
 * constructors copy the given key range into a new array, so later changes to the caller's array
 * have no effect; getKey returns that internal array itself.
 */
package crypto.params;

import org.bouncycastle.crypto.CipherParameters;

public class KeyWithParameters
	implements CipherParameters
{
	private byte[] key;
	private CipherParameters parameters;

	public KeyWithParameters(CipherParameters parameters, byte[] key)
	{
		this(parameters, key, 0, key.length);
	}

	public KeyWithParameters(CipherParameters parameters, byte[] key, int keyOff, int keyLen)
	{
		this.key = new byte[keyLen];

		this.parameters = parameters;

		System.arraycopy(key, keyOff, this.key, 0, keyLen);
	}

	public byte[] getKey()
	{
		return key;
	}

	public CipherParameters getParameters()
	{
		return parameters;
	}
}
