package cn.jpush.android.data;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the state of a delivered
 * message, kept by PermissionChecker.
 */
public class PushEntry {
	public final String msgId;
	public boolean pending;
	public boolean handled;

	public PushEntry(String msgId) {
		this.msgId = msgId;
	}
}
