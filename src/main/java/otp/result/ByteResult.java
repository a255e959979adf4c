/*
 * Data result that can also carry a secret byte array, set after construction. Both setSecret and
 * getSecret route the array through ByteUtils.cloneBytes rather than handing out the field
 * directly.
 */
package otp.result;

import com.cyvevex.digipass.sdk.obfuscated.ByteUtils;

public class ByteResult extends DataResult {
	private byte[] secret;

	public ByteResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public ByteResult(int aCode) {
		super(aCode);
	}

	public ByteResult(int aCode, int aVersion, byte[] aData, int aOffset) {
		super(aCode, aVersion, aData, aOffset);
	}

	public byte[] getSecret() {
		return ByteUtils.cloneBytes(secret);
	}

	public void setSecret(byte[] aValue) {
		secret = ByteUtils.cloneBytes(aValue);
	}
}
