/*
 * Zero-pads 0 to 9 to two digits; negatives and larger values print unchanged.
 */
package com.galnovex.uap.um.util;

/**
 * 日期时间各部分的两位数字格式：5 → "05"，12 → "12"。
 */
public class NumberFormatUtil {

	public static String format(int value) {
		return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
	}
}
