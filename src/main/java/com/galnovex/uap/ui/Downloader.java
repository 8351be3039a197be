/*
 * Downloads one URL into a local file on a background thread and passes progress to a
 * DownloadProgressListener on the UI thread. run builds the task and passes {fileName, url}, and
 * doInBackground hands them to downloadFile. downloadFile puts an action code first in each
 * progress call: BEGIN before connecting, RUNNING about once a second, then FINISH, or PAUSE after
 * a cancel. onProgressUpdate switches on that code to pick the listener method, and a file that
 * already exists is continued with an HTTP Range request.
 */
package com.galnovex.uap.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.galnovex.uap.um.download.DownloadProgressListener;
import com.galnovex.uap.um.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Downloader extends AsyncTask<String, Object, Void> {

	/**
	 * These action codes travel as the first element of each publishProgress call; FINISH and
	 * PAUSE are public so code outside this class can compare against them.
	 */
	public static final int FINISH = -1;
	public static final int PAUSE = -2;
	private static final int BEGIN = -3;
	private static final int RUNNING = -4;
	private static final int SIZE = 1024;

	private Context mCtx = null;
	private DownloadProgressListener pgrListener = null;
	/**
	 * Set from params[1] in doInBackground before downloadFile publishes BEGIN, so
	 * onProgressUpdate can pass it to onBeforeDownload.
	 */
	private String url = "";
	
	public Downloader(Context ctx, DownloadProgressListener listener) {
		mCtx = ctx;
		pgrListener = listener;
	}

	/** Progress goes to this listener from now on; call on the UI thread. */
	public void setProgressListener(DownloadProgressListener listener) {
		pgrListener = listener;
	}

	public static long getLength(Activity act, String solutionId) {
		String dbName = act.getDatabasePath(solutionId).getPath();
		File dbFile = new File(dbName);
		if (dbFile.exists())
			return dbFile.length();
		return 0;
	}

	private String downloadFile(String strUrl, String fileName) {

		publishProgress(BEGIN); // 下载前调用的方法

		File file = new File(fileName);
		long downloadBytes = 0L;
		if (file.exists()) {
			downloadBytes = file.length();
		}

		byte[] buffer = new byte[SIZE * 10];
		long time1, time2, timing = 0L;
		double download = 0;// 计算下载速度

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(strUrl);
			URLConnection urlConnection = url.openConnection();
			// Asking for identity encoding keeps the reported content length equal to the bytes
			// actually written to disk.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			if (downloadBytes > 0) {
				urlConnection.setRequestProperty("Range", "bytes="
						+ downloadBytes + "-");
			}
			is = urlConnection.getInputStream();
			// A server that ignores Range sends the whole file instead of 206 Partial Content, so
			// the offset is dropped: the file is then opened for overwrite and counting restarts
			// at zero.
			if (downloadBytes > 0 && urlConnection instanceof HttpURLConnection
					&& ((HttpURLConnection) urlConnection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloadBytes = 0L;
			}
			// The content length covers only the bytes still to come, so the resume offset is
			// added; 300 KB on disk plus a 700 KB response gives a total of 1000 KB.
			long maxSize = urlConnection.getContentLength();
			maxSize += downloadBytes;
			fos = new FileOutputStream(fileName, downloadBytes > 0);

			time1 = System.currentTimeMillis();
			timing = time1 + 1000;
			int i = 0;
			int action = -1;
			while ((i = is.read(buffer)) != -1) {
				fos.write(buffer, 0, i);
				downloadBytes += i;
				// download counts only this session's bytes, so the speed leaves out the resumed
				// part; 512000 bytes after 2.0 s reports 256000 bytes per second.
				download += i;
				// 每隔一秒报告一次进度
				if (System.currentTimeMillis() > timing) {
					timing = System.currentTimeMillis() + 1000;
					time2 = System.currentTimeMillis();
					double usedTime = (double) (time2 - time1) / 1000;
					publishProgress(RUNNING, downloadBytes, maxSize, download
							/ usedTime, usedTime);
				}
				// A cancel ends the loop after the current chunk is written, leaving a partial
				// file that a later run on the same path continues.
				if (isCancelled()) {
					action = PAUSE;
					break;
				}
			}
			fos.close();

			time2 = System.currentTimeMillis();
			double timeCount = (double) (time2 - time1) / 1000;
			double speed = download / timeCount;

			if (action == -1) {
				publishProgress(RUNNING, maxSize, maxSize, speed, timeCount);
				action = FINISH;
				publishProgress(action, fileName);
			} else {
				publishProgress(action, maxSize, speed, timeCount);
			}

			return fileName;

		} catch (MalformedURLException e) {
			// 下载失败时返回 null
		} catch (IOException ex) {
			// 下载失败时返回 null
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Gives two decimals by truncation, not rounding: 1536 is above 1024, so it becomes 1.5,
	 * digits "150", split into "1" and "50", giving "1.50KB". The thresholds are strict, so
	 * exactly 1024 stays in bytes.
	 */
	public static String getSize(double size) {
		String netFileSizeDescription = "";
		String v = "B";
		if (size > SIZE * SIZE) {
			v = "MB";
			size = size / (double) (SIZE * SIZE);
		} else if (size > SIZE) {
			v = "KB";
			size = size / (double) (SIZE);
		}
		String digits = String.valueOf((int) (size * 100));
		int len = digits.length();
		netFileSizeDescription = digits.substring(0, len - 2) + "." + digits.substring(len - 2, len);
		netFileSizeDescription += v;
		return netFileSizeDescription;
	}

	@Override
	protected Void doInBackground(String... params) {
		if(params != null && params.length > 1) {
			String fileName = params[0];
			url = params[1];
			downloadFile(url, fileName);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... p) {
		// Runs on the UI thread; p[0] is the action code and the other elements depend on it: the
		// file path for FINISH, nothing for BEGIN, and current bytes, total, speed and seconds for
		// RUNNING.
		int action = (Integer)p[0];
		if(action==FINISH){
			if(pgrListener!=null){
				pgrListener.onDownloaded(p[1].toString());
			}
		}
		else if (action == BEGIN ){
			if(pgrListener!=null){
				pgrListener.onBeforeDownload(url);
			}
		}
		else {
			onDownloadUpdate(action, (Long)p[1], (Long)p[2], (Double)p[3], (Double)p[4]);
		}
	}

	public void onDownloadUpdate(int action, long current, long total, double speed, double usedTime) {
		Log.i("dd","Downloaded " + current + "/" + total + " (" + speed + "," + usedTime + ")");
		if(pgrListener!=null){
			pgrListener.updateDownloading(action, current, total, speed, usedTime);
		}
	}

	@SuppressLint("NewApi")
	public static Downloader run(Context ctx, DownloadProgressListener listener, String url, String fileName) {
		Downloader downloader = new Downloader(ctx, listener);
		// From Honeycomb on, the thread-pool executor lets several downloads run at once instead
		// of one after another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { fileName, url });
		} else {
			downloader.execute(new String[] { fileName, url });
		}
		return downloader;
	}

	public static Downloader run(Context ctx, DownloadProgressListener listener, String url) {
		Uri uri = Uri.parse(url);
		String fileName = uri.getLastPathSegment();
		if (ctx.getFileStreamPath(fileName).exists()) {
			ctx.deleteFile(fileName);
		}
		File extFile = Environment.getExternalStorageDirectory();
		fileName = extFile.getAbsolutePath() + "/Download/" + fileName;
		// The target goes into the external Download folder without overwriting anything:
		// report.db becomes x1report.db, then x2report.db. Because the chosen path does not exist
		// yet, downloads started this way begin at byte zero.
		int i = 1;
		while (new File(fileName).exists()) {
			fileName = extFile.getAbsolutePath() + "/Download/" + "x" + (i++) + uri.getLastPathSegment();
		}
		return Downloader.run(ctx, listener, url, fileName);
	}
}
