package cn.jpush.android.data;

import cn.jpush.android.util.StringUtils;

import java.io.Serializable;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): a pushed message that
 * may carry a download. A plain message is neither an app, a rich page nor a silent download, and
 * has no file; PushTaskExtra is the app download.
 */
public class PushTask implements Serializable {
	private static final long serialVersionUID = 1L;

	public String msgId;
	public String messageId;
	public String title;
	public String status;
	public int downloadState;
	public boolean resumable;
	public boolean skipDownload;
	public boolean needReport;

	public boolean isValid() {
		return !StringUtils.isEmpty(msgId);
	}

	public boolean isAppTask() {
		return false;
	}

	public boolean isRichTask() {
		return false;
	}

	public boolean isSilentDownload() {
		return false;
	}

	public boolean isPersistent() {
		return false;
	}

	public String getFilePath() {
		return null;
	}
}
