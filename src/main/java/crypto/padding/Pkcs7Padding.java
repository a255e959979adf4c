package crypto.padding;

public class Pkcs7Padding
{
	/**
	 * fill the block from off to its end with the pad length and return that length.
	 */
	public int pad(byte[] bytes, int off)
	{
		// The pad length is the count of bytes from off to the end of the array; when off equals
		// the length, no bytes are written and the result is zero.
		byte code = (byte)(bytes.length - off);

		while (off < bytes.length)
		{
			bytes[off] = code;
			off++;
		}

		return code;
	}
}
