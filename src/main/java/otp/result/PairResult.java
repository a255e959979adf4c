/*
 * Data result holding two strings. Only the full constructor sets them; the other constructors
 * leave both null.
 */
package otp.result;

public class PairResult extends DataResult {
	private String first;
	private String second;

	public PairResult(int aCode) {
		super(aCode);
	}

	public PairResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public PairResult(int aCode, int aVersion, byte[] aData, int aOffset, String aFirst, String aSecond) {
		super(aCode, aVersion, aData, aOffset);
		first = aFirst;
		second = aSecond;
	}

	public String getSecond() {
		return second;
	}

	public String getFirst() {
		return first;
	}
}
