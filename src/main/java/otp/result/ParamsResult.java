/*
 * Result carrying the parsed call parameters. The CallParams object is kept by reference, so later
 * changes to it show through getParams.
 */
package otp.result;

import app.tlv.CallParams;

public class ParamsResult extends BaseResult {
	private CallParams params;

	public ParamsResult(int aCode) {
		super(aCode);
	}

	public ParamsResult(int aCode, Throwable aCause) {
		super(aCode, aCause);
	}

	public ParamsResult(int aCode, CallParams aParams) {
		super(aCode);
		params = aParams;
	}

	public CallParams getParams() {
		return params;
	}
}
