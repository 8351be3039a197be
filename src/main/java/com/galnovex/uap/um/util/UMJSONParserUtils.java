/*
 * Flattens one JSON object's top-level members into a string map, throwing JSONException when the
 * text is not an object.
 */
package com.galnovex.uap.um.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON文本的转换工具。
 */
public class UMJSONParserUtils {

	/** JSON对象文本转为键到值文本的表（例如写入数据库的一行） */
	public static HashMap<String, String> umGetMap(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> it = obj.keys(); it.hasNext();) {
			String key = it.next();
			// JSON null becomes "", nested objects and arrays become their JSON text, and numbers
			// use toString, so 1.5 gives "1.5".
			map.put(key, obj.isNull(key) ? "" : obj.get(key).toString());
		}
		return map;
	}
}
