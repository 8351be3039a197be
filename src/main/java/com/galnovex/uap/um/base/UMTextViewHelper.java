/*
 * Applies text attributes to any TextView. setProperty matches the lowercased, trimmed key and
 * returns true once it has handled it, or false for unknown keys, null values and bound #{…}
 * values inside a UMActivity. Font size, family and alignment go through small parsers, and an
 * unparsable size or maxlength is logged yet still counted as handled.
 */
package com.galnovex.uap.um.base;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;

/**
 * 文本类控件（TextView及其子类）的文字属性：文本、提示、字号、颜色、字体、粗细、对齐和最大长度。
 * UMAttributeHelper在处理属性集时对文本控件先调用它，返回true表示属性已处理。
 */
public class UMTextViewHelper {
	private static final String TAG = "UMTextViewHelper";

	public static boolean setProperty(TextView view, String key, String value) {
		if (value == null) {
			return false;
		}
		// 含绑定表达式的值交给UMAttributeHelper建立属性绑定（条件与它一致）
		if (value.indexOf("#{") >= 0 && value.indexOf("}") > 0 && view.getContext() instanceof UMActivity) {
			return false;
		}
		String name = key.toLowerCase().trim();

		if (name.equals(UMAttributeHelper.VALUE) || name.equals(UMAttributeHelper.TEXT)) {
			view.setText(value);
			return true;
		}
		if (name.equals("placeholder")) {
			view.setHint(value);
			return true;
		}
		if (name.equals(UMAttributeHelper.FONT_SIZE)) {
			setFontSize(view, value);
			return true;
		}
		if (name.equals(UMAttributeHelper.FONT_COLOR)) {
			view.setTextColor(UMAttributeHelper.getColor(value));
			return true;
		}
		if (name.equals("font-family")) {
			view.setTypeface(getTypeface(value, view.getTypeface()));
			return true;
		}
		if (name.equals("font-weight")) {
			Typeface tf = view.getTypeface();
			// "bold" keeps the current family and adds bold style; any other weight recreates the
			// typeface as normal and clears fake bold, which setTypeface with BOLD turns on when
			// the font has no bold face.
			if (value.equalsIgnoreCase("bold")) {
				view.setTypeface(tf, Typeface.BOLD);
			} else {
				view.setTypeface(Typeface.create(tf, Typeface.NORMAL));
				view.getPaint().setFakeBoldText(false);
			}
			return true;
		}
		if (name.equals(UMAttributeHelper.ALIGN)) {
			view.setGravity(getGravity(value));
			return true;
		}
		if (name.equals("maxlength")) {
			try {
				// The filter list is replaced, not extended, so earlier input filters on the view
				// are dropped; for example "10" limits input to ten characters.
				view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(value.trim())) });
			} catch (NumberFormatException e) {
				Log.w(TAG, "maxlength is invalid - " + value);
			}
			// Returns true even for a bad number, so callers see the key as handled.
			return true;
		}
		return false;
	}

	/**
	 * 数字按dp解释（与getProperty("font-size")的返回单位一致），后缀px为像素，dp、sp按dp。
	 */
	private static void setFontSize(TextView view, String value) {
		String v = value.trim().toLowerCase();
		int unit = TypedValue.COMPLEX_UNIT_DIP;
		// "14px" sets 14 raw pixels, while "14", "14dp" and "14sp" all set 14 dp, so sp gets no
		// font-scale adjustment.
		if (v.endsWith("px")) {
			unit = TypedValue.COMPLEX_UNIT_PX;
			v = v.substring(0, v.length() - 2);
		} else if (v.endsWith("dp") || v.endsWith("sp")) {
			v = v.substring(0, v.length() - 2);
		}
		try {
			view.setTextSize(unit, Float.parseFloat(v.trim()));
		} catch (NumberFormatException e) {
			Log.w(TAG, "font-size is invalid - " + value);
		}
	}

	/**
	 * serif、sans、monospace对应系统字体（getProperty能读回这几个名字），default为默认字体，
	 * 其他名字按字体族名创建，保留原有的粗斜体。
	 */
	private static Typeface getTypeface(String family, Typeface current) {
		String f = family.trim().toLowerCase();
		if (f.equals("serif")) {
			return Typeface.SERIF;
		}
		if (f.equals("sans") || f.equals("sans-serif")) {
			return Typeface.SANS_SERIF;
		}
		if (f.equals("monospace")) {
			return Typeface.MONOSPACE;
		}
		if (f.equals("default") || f.length() == 0) {
			return Typeface.DEFAULT;
		}
		// Other names keep the current style, so an existing bold stays bold in the new family.
		return Typeface.create(family.trim(), current == null ? Typeface.NORMAL : current.getStyle());
	}

	/**
	 * 如"top|left"：各部分取或；没有给出的方向居中。例如"left"为左对齐且垂直居中，"center"为全居中。
	 */
	private static int getGravity(String align) {
		int horizontal = Gravity.CENTER_HORIZONTAL;
		int vertical = Gravity.CENTER_VERTICAL;
		// Later parts win, so "left|right" ends up right-aligned; unknown parts such as "middle"
		// are ignored.
		for (String part : align.split("\\|")) {
			String p = part.trim();
			if (p.equalsIgnoreCase("left")) {
				horizontal = Gravity.LEFT;
			} else if (p.equalsIgnoreCase("right")) {
				horizontal = Gravity.RIGHT;
			} else if (p.equalsIgnoreCase("top")) {
				vertical = Gravity.TOP;
			} else if (p.equalsIgnoreCase("bottom")) {
				vertical = Gravity.BOTTOM;
			}
		}
		return horizontal | vertical;
	}
}
