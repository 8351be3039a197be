/*
 * Reformats date and time text by parsing it into a Date and printing it with the target pattern.
 * Parsing tries the caller's pattern first, then the fixed list in order, and the first pattern
 * that consumes the whole trimmed text wins.
 */
package com.galnovex.uap.um.util;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期、时间文字的格式转换：按目标格式或常见格式（yyyy-MM-dd HH:mm:ss、yyyy-MM-dd、HH:mm等）
 * 解析整段文字，再按目标格式输出。解析是宽松的（超出范围的月、日顺延），例如"2024-0-31"
 * 也能取出其中的时间部分。
 */
public class DateFormatUtil {

	/**
	 * Order matters: "2024-01-02" fails both time-bearing patterns because the text ends early,
	 * then matches "yyyy-MM-dd".
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy-MM", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "HH:mm:ss", "HH:mm" };

	/**
	 * 把value转换为format格式；value为空时返回空串，format为空或value无法解析时原样返回value。
	 */
	public static String formatToString(String value, String format) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		if (TextUtils.isEmpty(format)) {
			return value;
		}
		Date date = formatToData(value, format);
		if (date == null) {
			return value;
		}
		// Printed with the target pattern even when a fallback pattern parsed it, so "2024-01-02"
		// with "yyyy/MM/dd" becomes "2024/01/02".
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 解析日期文字：先按format，再按常见格式，须整段匹配；为空或无法解析时返回null。
	 */
	public static Date formatToData(String value, String format) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		// Only the parsing uses the trimmed text; formatToString still returns the untrimmed
		// original when nothing matches.
		value = value.trim();
		if (!TextUtils.isEmpty(format)) {
			Date date = parse(value, format);
			if (date != null) {
				return date;
			}
		}
		for (String pattern : PATTERNS) {
			Date date = parse(value, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	private static Date parse(String value, String pattern) {
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat(pattern);
		} catch (IllegalArgumentException e) {
			// An invalid pattern counts as no match, so the fixed list is still tried.
			return null;
		}
		ParsePosition pos = new ParsePosition(0);
		Date date = sdf.parse(value, pos);
		// Rejects partial matches: "2024-01-02 10:00" under "yyyy-MM-dd" stops at index 10, not
		// 16, so it yields null.
		return date != null && pos.getIndex() == value.length() ? date : null;
	}
}
