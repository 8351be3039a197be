package cn.jpush.android.service;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the switches of the
 * SDK's connection service. The stand-in keeps no connection, so no keep-alive alarm runs; sound
 * and vibration are off until set.
 */
public final class PushService {
	public static boolean soundEnabled;
	public static boolean vibrateEnabled;

	public static boolean isAlarmEnabled() {
		return false;
	}
}
