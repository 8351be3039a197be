package cn.jpush.android.wifi;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the wifi scanner that an
 * AccessPoint names as its source. The project's files call none of its members.
 */
public final class WifiScanner {
}
