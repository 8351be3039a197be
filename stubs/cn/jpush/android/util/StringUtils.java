package cn.jpush.android.util;

/** Stand-in for a push SDK internal that no registry serves (see README): text checks. */
public final class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
