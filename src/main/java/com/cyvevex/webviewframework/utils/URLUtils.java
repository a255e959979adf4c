/*
 * Splits bridge URLs of the form "scheme:path?query" into their parts. It also decodes and encodes
 * query values. BridgeActivity uses it to route "startservice:", "setup:" and similar page links.
 */
package com.cyvevex.webviewframework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtils {
	public static String getPathPart(String url) {
		int colon = url.indexOf(':');
		int qindex = url.indexOf('?');

		if (qindex > -1) {
			// For example, "startservice:capture?_p=x" gives "capture" here and "_p=x" from
			// getQueryPart.
			return url.substring(colon + 1, qindex);
		} else {
			return url.substring(colon + 1);
		}
	}

	public static String getQueryPart(String url) {
		int qindex = url.indexOf('?');

		if (qindex > -1) {
			return url.substring(qindex + 1);
		} else {
			return "";
		}
	}

	public static String getTarget(String url) {
		// Unlike getPathPart, this keeps any query, so "goto:page?x=1" gives "page?x=1".
		return url.substring(url.indexOf(':') + 1);
	}

	public static Map<String, String> parseQuery(String query) {
		if (query.startsWith("?"))
			query = query.substring(1);

		Map<String, String> map = new HashMap<String, String>();
		if (query.length() == 0)
			return map;
		for (String kvp : query.split("&")) {
			// Each pair needs exactly one "=" and a non-empty value, so "a=1&b" or "k=" throws. A
			// repeated key keeps its last value.
			String[] parts = kvp.split("=");
			
			if (parts.length == 2) {
				String key = parts[0];
				String value = parts[1];
				map.put(URLUtils.decode(key), URLUtils.decode(value));
			} else {
				throw new IllegalArgumentException("Bad key value pair encoding: " + kvp);
			}
		}
		return map;
	}
	
	public static String decode(String s) {
		try {
			// A literal "+" is kept rather than turned into a space, so "a+b%20c" decodes to "a+b
			// c".
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
					.replace("%2B", "+");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String encode(String s) {
		try {
			// Form encoding is turned into percent style: "(", ")", "'", "!", "~" and "\" are put
			// back, and spaces become "%20", so "a b(c)" gives "a%20b(c)".
			return URLEncoder.encode(s, "UTF-8")
					.replace("%28", "(")
					.replace("%29", ")")
					.replace("+", "%20")
					.replace("%27", "'")
					.replace("%21", "!")
					.replace("%7E", "~")
					.replace("%5C", "\\");
			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
