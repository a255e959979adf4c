/*
 * The result of RecordParser.parse: code 0 with the record on success, otherwise an error code,
 * possibly with a cause, and no record.
 */
package app.crypto.error;

import app.crypto.model.ParsedRecord;

public class ParseResult extends ErrorStatus {

	public ParseResult(int errorCode) {
		super(errorCode);
	}

	public ParseResult(int errorCode, ParsedRecord info) {
		super(errorCode);
		this.info = info;
	}

	public ParseResult(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public ParsedRecord getInfo() {
		return info;
	}

	private ParsedRecord info;
}
