/*
 * Result with a status code and optional text but no byte data. getText returns null unless the
 * text constructor was used.
 */
package otp.result;

public class TextResult extends BaseResult {
	private String text;

	public TextResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public TextResult(int aCode, String aText) {
		super(aCode);
		text = aText;
	}

	public TextResult(int aCode) {
		super(aCode);
	}

	public String getText() {
		return text;
	}
}
