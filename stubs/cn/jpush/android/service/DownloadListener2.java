package cn.jpush.android.service;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): what a download reports
 * to: its service, whether the finished file is shown, and its notification id.
 */
final class DownloadListener2 {
	final DownloadService service;
	final boolean notify;
	final int notificationId;

	DownloadListener2(DownloadService service, boolean notify, int notificationId) {
		this.service = service;
		this.notify = notify;
		this.notificationId = notificationId;
	}
}
