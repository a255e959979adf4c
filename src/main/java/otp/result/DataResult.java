/*
 * Result carrying a byte array together with a version and an offset. The three-argument
 * constructor fixes the offset at 0. The code-only and cause constructors leave data null and the
 * version and offset at 0. Data passes through ByteUtils.cloneBytes on the way in and out.
 */
package otp.result;

import com.cyvevex.digipass.sdk.obfuscated.ByteUtils;

public class DataResult extends BaseResult {
	private int offset;
	private byte[] data;
	private int version;

	public DataResult(int aCode) {
		super(aCode);
	}

	public DataResult(int aCode, int aVersion, byte[] aData) {
		this(aCode, aVersion, aData, 0);
	}

	public DataResult(int aCode, int aVersion, byte[] aData, int aOffset) {
		super(aCode);
		version = aVersion;
		data = ByteUtils.cloneBytes(aData);
		offset = aOffset;
	}

	public DataResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public int getOffset() {
		return offset;
	}

	public byte[] getData() {
		return ByteUtils.cloneBytes(data);
	}

	public int getVersion() {
		return version;
	}
}
