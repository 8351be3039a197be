package com.galnovex.uap.um.control.table.style;

import android.graphics.Color;

/**
 * Table styles by name (the table's "style" property). "default" is the grey-headed table; an
 * unknown name gives it too.
 */
public class StyleFactory {
	private static final TableStyle DEFAULT = new TableStyle(Color.parseColor("#D8D8D8"),
			Color.parseColor("#3C3C3C"), Color.WHITE, Color.parseColor("#F4F4F4"),
			Color.parseColor("#3C3C3C"));

	/**
	 * The name is not read: every name, null included, gives the same default style.
	 */
	public static TableStyle getStyle(String name) {
		return DEFAULT;
	}
}
