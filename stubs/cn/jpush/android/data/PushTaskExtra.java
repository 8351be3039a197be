package cn.jpush.android.data;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): a pushed app download,
 * with the file it is saved to and what follows it.
 */
public class PushTaskExtra extends PushTask {
	private static final long serialVersionUID = 1L;

	public String filePath;
	public String checkName;
	public String checkValue;
	public String packageName;
	public String customTag;
	public boolean useCustomTag;
	public boolean notifyOnComplete;
	public boolean installOnComplete;

	@Override
	public boolean isAppTask() {
		return true;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}
}
