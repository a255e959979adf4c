/*
 * Converts the Lists and Maps built by DataBuilder into org.json JSONArray and JSONObject trees by
 * recursion. Any other value, null included, is returned unchanged.
 */
package com.cyvevex.webviewframework.utils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
	public static Object toJson(Object anyObject) {
		if (anyObject instanceof List) {
			return listToJsonArray(anyObject);

		} else if (anyObject instanceof Map) {
			return mapToJsonObject(anyObject);
		}
		return anyObject;
	}
	
	private static JSONArray listToJsonArray(Object listObject) {
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) listObject;
		
		JSONArray json = new JSONArray();
		for (Object child : list)
			json.put(toJson(child));
		
		return json;
	}
	
	private static JSONObject mapToJsonObject(Object mapObject) {
		JSONObject json = new JSONObject();
		
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) mapObject;
		
		try {
			// Each value is converted first, so nested maps and lists become nested JSON.
			for (Map.Entry<String, Object> entry : map.entrySet())
				json.put(entry.getKey(),  toJson(entry.getValue()));
			
		} catch (JSONException e) {
			// A JSONException from put is rethrown unchecked, so callers need not declare it.
			throw new RuntimeException(e);
		}
		
		return json;
	}
}
