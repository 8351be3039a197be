package com.galnovex.uap.um.dsl.core;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The attributes of a node in document order. Names are matched without regard to case (they are
 * keyed lower-cased, as UNode.getAttribute looks them up) but keep their written form; adding a
 * name that exists replaces its value in place.
 */
public class UAttributeCollection implements Iterable<UAttribute> {
	private LinkedHashMap<String, UAttribute> mItems = new LinkedHashMap<String, UAttribute>();

	public static boolean isEmpty(UAttributeCollection attributes) {
		return attributes == null || attributes.mItems.isEmpty();
	}

	private static String key(String name) {
		return name == null ? "" : name.toLowerCase();
	}

	public void add(String name, String value) {
		add(new UAttribute(name, value));
	}

	public void add(UAttribute attribute) {
		this.mItems.put(key(attribute.getName()), attribute);
	}

	public boolean containsKey(String name) {
		return this.mItems.containsKey(key(name));
	}

	public UAttribute get(String name) {
		return this.mItems.get(key(name));
	}

	public UAttribute remove(String name) {
		return this.mItems.remove(key(name));
	}

	public Iterator<UAttribute> iterator() {
		return this.mItems.values().iterator();
	}

	public UAttributeCollection clone() {
		UAttributeCollection result = new UAttributeCollection();
		for (UAttribute a : this) {
			result.add(a.getName(), a.getValue());
		}
		return result;
	}

	/**
	 * The attributes separated by single spaces: a="1" b="2".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (UAttribute a : this) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(a.toString());
		}
		return sb.toString();
	}

	public String toDSLString() {
		StringBuffer sb = new StringBuffer();
		for (UAttribute a : this) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(a.toDSLString());
		}
		return sb.toString();
	}
}
