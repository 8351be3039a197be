/*
 * Parameter set for events and services, built on XHash and tied to the UMActivity that raised it.
 * getString resolves #{…} expressions through that activity, and the JSON getters accept either
 * JSON values or JSON text. toJSONObject and loadParameterFromJSONObject convert the whole set to
 * and from JSON, mapping null to JSONObject.NULL and back.
 */
package com.galnovex.uap.um.base;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galnovex.uap.um.core.UMActivity;

/**
 * 事件与服务的参数集：在XHash之上绑定发起的UMActivity，文本值中的表达式按其上下文解析，并与JSON互相转换。
 */
public class UMEventArgs extends XHash {

	private UMActivity mActivity;

	public UMEventArgs(UMActivity activity) {
		mActivity = activity;
	}

	public UMEventArgs(UMActivity activity, String key, Object value) {
		this(activity);
		put(key, value);
	}

	/** 取得一个绑定到activity的空参数集 */
	public static UMEventArgs obtain(UMActivity activity) {
		return new UMEventArgs(activity);
	}

	public UMActivity getUMActivity() {
		return mActivity;
	}

	/** 必需参数检查：缺少key时抛出Error */
	public void check(String key) {
		if (!containkey(key)) {
			// Error is not an Exception, so a catch of Exception does not stop it.
			throw new Error("缺少参数 - " + key);
		}
	}

	public Object remove(String key) {
		return innerData.remove(key);
	}

	/** 原始值（不解析表达式） */
	public Object getValue(String key) {
		return get(key);
	}

	/** 文本值；含 #{…} 时按所属页面的上下文解析 */
	@Override
	public String getString(String key, String defaultValue) {
		String value = super.getString(key, defaultValue);
		// Only a value containing "#{" goes to parseExpr; without an activity it comes back as
		// written.
		if (mActivity != null && value != null && value.indexOf("#{") >= 0)
			return mActivity.parseExpr(value);
		return value;
	}

	/** JSONObject原样返回，字符串按JSON解析；没有该key时返回null */
	public JSONObject getJSONObject(String key) {
		Object obj = get(key);
		if (obj == null)
			return null;
		if (obj instanceof JSONObject)
			return (JSONObject) obj;
		try {
			// Any other object is parsed from its toString, so the text {"a":1} becomes an object
			// and text that is not a JSON object throws Error.
			return new JSONObject(obj.toString());
		} catch (JSONException e) {
			throw new Error("参数不是JSON对象 - " + key + ":" + obj);
		}
	}

	/** JSONArray原样返回，字符串按JSON解析；没有该key时返回null */
	public JSONArray getJSONArray(String key) {
		Object obj = get(key);
		if (obj == null)
			return null;
		if (obj instanceof JSONArray)
			return (JSONArray) obj;
		try {
			return new JSONArray(obj.toString());
		} catch (JSONException e) {
			throw new Error("参数不是JSON数组 - " + key + ":" + obj);
		}
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		for (String key : keySet()) {
			try {
				Object value = get(key);
				// arrays and collections become JSON arrays
				if (value instanceof Collection || value != null && value.getClass().isArray())
					value = JSONObject.wrap(value);
				// Null is stored as JSONObject.NULL so the key still appears; JSONObject.put with
				// a plain null would remove the key.
				json.put(key, value == null ? JSONObject.NULL : value);
			} catch (JSONException e) {
				// key 不为null，不会发生
			}
		}
		return json;
	}

	public void loadParameterFromJSONObject(JSONObject json) {
		if (json == null)
			return;
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			// JSONObject.NULL is turned back into null, undoing the mapping made in toJSONObject.
			put(key, value == JSONObject.NULL ? null : value);
		}
	}

	@Override
	public String toString() {
		return toJSONObject().toString();
	}
}
