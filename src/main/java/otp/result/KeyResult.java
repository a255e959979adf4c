/*
 * Data result with an extra key array. Only the five-argument constructor sets the key, and it
 * passes through ByteUtils.cloneBytes in both directions.
 */
package otp.result;

import com.cyvevex.digipass.sdk.obfuscated.ByteUtils;

public class KeyResult extends DataResult {
	private byte[] key;

	public KeyResult(int aCode) {
		super(aCode);
	}

	public KeyResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public KeyResult(int aCode, int aVersion, byte[] aData, int aOffset, byte[] aKey) {
		super(aCode, aVersion, aData, aOffset);
		key = ByteUtils.cloneBytes(aKey);
	}

	public byte[] getKey() {
		return ByteUtils.cloneBytes(key);
	}
}
