/*
 * Reads and writes values by key in a page's XJSON context. It can also replace the whole context
 * from an XJSON or a JSON text, optionally with automatic binding.
 */
package com.galnovex.uap.um.core;

import org.json.JSONException;

/**
 * 页面上下文（XJSON）的读写。
 */
public interface IUMContextAccessor {
	Object getValue(String key) throws JSONException;

	void setValue(String key, Object value);

	XJSON getUMContext();

	void setUMContext(XJSON json);

	void setUMContext(XJSON json, boolean autobind);

	void setUMContext(String json) throws JSONException;

	void setUMContext(String json, boolean autobind) throws JSONException;
}
