/*
 * Scans the pattern once, copying characters and replacing each {digits} group with String.valueOf
 * of that argument.
 */
package com.galnovex.uap.um.common;

/**
 * 按位置替换 {0}…{n}。只替换带编号的占位符，模板中的其他大括号（如JSON）保持原样。
 */
public class StringFormat {

	public static String format(String pattern, Object... args) {
		if (pattern == null || args == null)
			return pattern;
		StringBuilder sb = new StringBuilder(pattern.length() + 16);
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			if (c == '{') {
				int end = pattern.indexOf('}', i + 1);
				// Braces with non-digits, empty braces and a missing closing brace are copied as
				// they are; for example, {a} stays.
				if (end > i + 1 && isIndex(pattern, i + 1, end)) {
					int index = Integer.parseInt(pattern.substring(i + 1, end));
					// An index past the last argument stays as text; for example, {2} with two
					// arguments.
					if (index < args.length) {
						sb.append(String.valueOf(args[index]));
						i = end + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isIndex(String s, int start, int end) {
		// At most nine digits keeps parseInt within the int range.
		if (end - start > 9)
			return false;
		for (int i = start; i < end; i++) {
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}
}
