/*
 * Sends a service's result back to the page. It builds a javascript: URL that calls
 * $bridge._onServiceResult with the service name, error, status and data, then loads it into
 * webView1. The load is posted to the UI thread because onResult may run on another thread.
 */
package com.cyvevex.webviewframework.views;

import com.cyvevex.webviewframework.ServiceResponseListener;
import com.cyvevex.webviewframework.ServiceResult;
import com.cyvevex.webviewframework.utils.URLUtils;

public class BridgeServiceResponseCallback implements ServiceResponseListener {
	private final BridgeActivity activity;
	private final String serviceName;	
	
	public BridgeServiceResponseCallback(BridgeActivity bridgeActivity, String serviceName) {
		this.activity = bridgeActivity;
		this.serviceName = serviceName;
	}

	private String escape(String value) {
		if (value == null)
			return null;
		
		// After URL encoding, only "\" and "'" can still break the single-quoted script string, so
		// both get a backslash.
		return URLUtils.encode(value)
				.replace("\\", "\\\\")
				.replace("'", "\\'");
	}
	
	@Override
	public void onResult(ServiceResult result) {
		String status = escape(result.getStatus());
		String error = escape(result.getError());
		String jsonData = escape(result.getJsonData());
		
		// A null status or error becomes a bare JavaScript null, while null data is sent as an
		// empty string ''.
		String statusParam = status == null ? "null" : "'" + status + "'";
		String errorParam = error == null ? "null" : "'" + error + "'";
		
		final String script = 
				"javascript:$bridge._onServiceResult('{serviceName}', {error}, {status}, '{jsonData}')"
						.replace("{serviceName}", serviceName)
						.replace("{error}", errorParam)
						.replace("{status}", statusParam)
						.replace("{jsonData}", jsonData == null ? "" : jsonData);
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.loadUrl(script, activity.webView1);
			}
		});
	}
}
