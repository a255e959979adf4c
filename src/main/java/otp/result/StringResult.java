/*
 * Data result with one text value. Only the five-argument constructor sets it; otherwise getText
 * returns null.
 */
package otp.result;

public class StringResult extends DataResult {
	private String text;

	public StringResult(int aCode, int aVersion, byte[] aData, int aOffset, String aText) {
		super(aCode, aVersion, aData, aOffset);
		text = aText;
	}

	public StringResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public StringResult(int aCode) {
		super(aCode);
	}

	public String getText() {
		return text;
	}
}
