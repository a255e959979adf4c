package otp.result;

import com.cyvevex.digipass.sdk.obfuscated.e_2;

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
		data = e_2.j(aData);
		offset = aOffset;
	}

	public DataResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public int getOffset() {
		return offset;
	}

	public byte[] getData() {
		return e_2.j(data);
	}

	public int getVersion() {
		return version;
	}
}
