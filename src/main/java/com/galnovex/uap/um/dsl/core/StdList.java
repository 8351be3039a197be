package com.galnovex.uap.um.dsl.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list used by the description tree, with length() and a null-safe emptiness test.
 */
public class StdList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 4830129417741906214L;

	/**
	 * True for null or an empty list.
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

	public int length() {
		return size();
	}
}
