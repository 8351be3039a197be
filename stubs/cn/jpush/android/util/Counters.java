package cn.jpush.android.util;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the connection counters
 * that the push receiver keeps.
 */
public final class Counters {
	public static int disconnects;
	public static int reconnects;
}
