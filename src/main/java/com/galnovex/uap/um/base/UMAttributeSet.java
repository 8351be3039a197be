/*
 * String-to-string attribute map: pop reads a key and removes it, and both pop and get take a
 * default returned when the key is absent or maps to null.
 */
package com.galnovex.uap.um.base;

import java.util.HashMap;

/**
 * 控件的属性集（属性名到属性值）。toString 的形式为 {k1=v1, k2=v2}。
 */
public class UMAttributeSet extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	/** 取出并移除 */
	public String pop(String key) {
		return remove(key);
	}

	/** 取出并移除，没有时返回默认值 */
	public String pop(String key, String defValue) {
		String value = remove(key);
		return value == null ? defValue : value;
	}

	public String get(String key, String defValue) {
		String value = get(key);
		return value == null ? defValue : value;
	}

	public void add(String key, String value) {
		put(key, value);
	}
}
