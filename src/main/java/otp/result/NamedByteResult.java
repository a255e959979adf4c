/*
 * Byte result with a name. The full constructor always uses offset 0 and stores the secret through
 * the inherited setSecret.
 */
package otp.result;

public class NamedByteResult extends ByteResult {
	private String name;

	public NamedByteResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public NamedByteResult(int aCode) {
		super(aCode);
	}

	public NamedByteResult(int aCode, int aVersion, byte[] aSecret, byte[] aData, String aName) {
		super(aCode, aVersion, aData, 0);
		super.setSecret(aSecret);
		name = aName;
	}

	public String getName() {
		return name;
	}
}
