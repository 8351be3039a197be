/*
 * Receives the course of one download: a call before it starts, repeated progress reports, and the
 * saved path at the end.
 */
package com.galnovex.uap.um.download;

/**
 * 下载进度的监听：开始前、下载中（状态、已下载、总长、速度字节/秒、已用秒数）和完成后（保存路径）。
 */
public interface DownloadProgressListener {
	void onBeforeDownload(String url);

	void updateDownloading(int flag, long loadsize, long total, double speed, double runTimer);

	void onDownloaded(String savePath);
}
