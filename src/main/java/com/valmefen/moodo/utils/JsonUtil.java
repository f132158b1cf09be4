package com.valmefen.moodo.utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * The top-level fields of a JSON object as text; a nested object or array keeps its JSON text.
	 */
	public static HashMap<String, String> resolvingJsonObject(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, jsonObject.getString(key));
		}
		return map;
	}
}
