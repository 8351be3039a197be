package com.galnovex.uap.um.dsl.core;

/**
 * Helpers shared by the description tree: the sequence behind generated ids (mSYS###), the empty
 * test and the escaping used when a tree is written back as description text.
 */
public class CoreBase {
	private static int sequence = 0;

	/**
	 * The next number of a process-wide sequence starting at 1.
	 */
	public static synchronized int getSequence() {
		return ++sequence;
	}

	/**
	 * True for null or a string of only whitespace.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and the double quote so the text can stand in XML content or an
	 * attribute value; null gives "".
	 */
	public static String dslEncoding(String value) {
		if (value == null)
			return "";
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
