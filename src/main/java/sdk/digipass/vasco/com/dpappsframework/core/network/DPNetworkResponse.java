package sdk.digipass.vasco.com.dpappsframework.core.network;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

/**
 * Holds the outcome of one network request: status code, parsed content, any exception and the
 * request id. Fields keep their defaults (0 or null) until a setter is called.
 */
public class DPNetworkResponse {

	private int statusCode = 0;
	private Object content = null;
	private Exception exception = null;
	private int requestId = 0;

	/**
	 * Returns the parsed content from the response.
	 */

	public Object getContent() { return content;}

	/**
	 * Returns the exception that was thrown while handling the request, if there was one.
	 */

	public Exception getException() { return exception;}

	/**
	 * Returns the statuscode the targeted server returned.
	 */

	public int getStatusCode() { return statusCode;}

	/**
	 * Does nothing.
	 */

	public void reset() {
	}

	/**
	 * Sets the parsed content from the response.
	 */

	public void setContent(Object content) {
		this.content = content;
	}

	/**
	 * Sets the exception that was thrown while handling the request
	 */

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Sets the request Id
	 */

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	/**
	 * Sets the status code the targeted server returned.
	 */

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	
	/*
	 *  Returns log response
	 */
	
	@Override
	public String toString() {
		// Each part is formatted on its own and joined, so a null exception or content is logged
		// as the null literal rather than failing.
		String content = XStrings.getStatusCodeLogFormat();
		String er = XStrings.getExceptionLogFormat();
		String exMsg =  this.exception != null? this.exception.toString() : XStrings.getNullLiteral();
		return  String.format(content,this.statusCode) 
				+ String.format(XStrings.getRequestIdLogLine(), this.requestId)
				+ String.format(er, exMsg)
				+ String.format(XStrings.getContentLogFormat(), this.content != null? this.content.toString() : XStrings.getNullLiteral());
	}
}
