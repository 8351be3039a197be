/*
 * Stores values under string keys in a HashMap and reads them back as String, boolean, int, long,
 * double or short, using a caller-given default when a key is missing or its value can't be
 * converted. Each typed getter returns a value that already has the matching boxed type; any other
 * value is parsed from its toString(). The pop variants read the same way and then remove the key.
 */
package com.galnovex.uap.um.base;

import java.util.HashMap;
import java.util.Set;

/**
 * 文件说明：序列化Hash
 */

public class XHash {

	protected HashMap<String, Object> innerData = new HashMap<String, Object>();

	/**
	 * 方法说明：返回数据的长度
	 */
	public int size() {
		// innerData is protected, so a subclass can set it to null; size then reports 0.
		if (innerData == null)
			return 0;
		return innerData.size();
	}

	public void put(String key, Object value) {
		innerData.put(key, value);
	}

	/**
	 * 方法说明：获取Value
	 */
	public Object get(String key) {
		return innerData.get(key);
	}

	/**
	 * 方法说明：获得key的集合
	 */
	public Set<String> keySet() {
		return innerData.keySet();
	}

	/**
	 * 方法说明：获得String
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		Object obj = get(key);
		if (obj == null)
			return defaultValue;
		if (obj instanceof String) {
			return (String) obj;
		}
		// A non-string value comes back through toString(), so an Integer 7 is returned as "7".
		return obj.toString();
	}

	public String popString(String key, String defaultValue) {
		String res = getString(key, defaultValue);
		// A key that maps to null is removed as well, even though the default was returned for it.
		if (innerData.containsKey(key))
			this.innerData.remove(key);
		return res;
	}

	/**
	 * 方法说明：获取bool
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		Object obj = get(key);
		if (obj == null)
			return defaultValue;
		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		}
		try {
			// Boolean.parseBoolean does not throw: any text other than "true" in any case, such as
			// "yes" or "1", gives false rather than the default.
			return Boolean.parseBoolean(obj.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public boolean popBoolean(String key, boolean defaultValue) {
		boolean res = getBoolean(key, defaultValue);
		if (innerData.containsKey(key))
			this.innerData.remove(key);
		return res;
	}

	public int getInt(String key, int defaultValue) {
		Object obj = get(key);
		if (obj == null)
			return defaultValue;
		if (obj instanceof Integer) {
			return ((Integer) obj).intValue();
		}
		try {
			// A value of another type converts only if its text parses. A Long 5 gives "5" and so
			// 5, while a Double 2.0 gives "2.0", which fails, so the default is returned.
			return Integer.parseInt(obj.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int popInt(String key, int defaultValue) {
		int res = getInt(key, defaultValue);
		if (innerData.containsKey(key))
			this.innerData.remove(key);
		return res;
	}

	/**
	 * 方法说明：获取Long
	 */
	public long getLong(String key, long defaultValue) {
		Object obj = get(key);
		if (obj == null)
			return defaultValue;
		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}
		try {
			return Long.parseLong(obj.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public double getDouble(String key, double defaultValue) {
		Object obj = get(key);
		if (obj == null)
			return defaultValue;
		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}
		try {
			return Double.parseDouble(obj.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public short getShort(String key, short defaultValue) {
		Object obj = get(key);
		if (obj == null)
			return defaultValue;
		if (obj instanceof Short) {
			return ((Short) obj).shortValue();
		}
		try {
			return Short.parseShort(obj.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 方法说明：获取int
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public boolean containkey(String key) {
		return this.innerData.containsKey(key);
	}
}
