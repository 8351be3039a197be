/*
 * Saves files that a WebView asks to download into a fixed folder and then opens each one in
 * whatever app the system has for its type. onDownloadStart passes the URL and Content-Disposition
 * to downFile, which picks a file name and copies the response body on a new thread. When the copy
 * finishes, the thread posts the name to a Handler created with the listener, and the Handler
 * calls open. open builds a view intent whose MIME type comes from getMIMEType's extension table.
 * The fileName field is overwritten by every download, so each thread works on its own final copy,
 * name.
 */
package com.galnovex.uap.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.galnovex.uap.um.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class WebViewDownloadListener implements DownloadListener {

	/** where the web apps' downloads go (ReadListActivity lists them) */
	public static final String SavePath = "/sdcard/downloaddemo/";

	Context context;
	String fileName;
	MyHandler mHandler;

	public WebViewDownloadListener(Context context) {
		this.context = context;
		mHandler = new MyHandler();
	}

	@Override
	public void onDownloadStart(final String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Log.w("start", "开始下载");
		downFile(url, contentDisposition);
	}

	// 下载文件
	private void downFile(final String url, String contentDisposition) {

		if (!TextUtils.isEmpty(contentDisposition)
				&& contentDisposition.contains("filename=")) {
			// Takes everything after the first "filename=" and strips double quotes, so
			// attachment; filename="a.pdf" gives a.pdf.
			fileName = contentDisposition.split("filename=")[1];
			fileName = fileName.replace("\"", "");
		} else {
			fileName = url.substring(url.lastIndexOf("/"));
		}
		// getName drops any directory parts, so /a.apk becomes a.apk and the file always lands
		// directly under SavePath.
		fileName = new File(fileName).getName();
		final String name = fileName;
		File destDir = new File(SavePath);
		if (!destDir.exists()) {
			// mkdir creates only the last directory level, so the parent of SavePath must already
			// exist.
			destDir.mkdir();
		}
		// The copy runs on its own thread because Android rejects network access on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				URL u;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					u = new URL(url);
					bis = new BufferedInputStream(u.openConnection()
							.getInputStream());
					bos = new BufferedOutputStream(new FileOutputStream(
							new File(SavePath, name)));
					byte[] buffer = new byte[1024];
					int count;

					while ((count = bis.read(buffer)) != -1) {
						bos.write(buffer, 0, count);
					}
					// The name is posted only after the whole body has been copied; if any step
					// throws, no message is sent and nothing is opened.
					mHandler.sendMessage(mHandler.obtainMessage(0, name));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (bis != null) {
							bis.close();
						}
						if (bos != null) {
							bos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else if (end.equals("pptx") || end.equals("ppt")) {
			type = "application/vnd.ms-powerpoint";
		} else if (end.equals("docx") || end.equals("doc")) {
			type = "application/msword";
		} else if (end.equals("xlsx") || end.equals("xls")) {
			type = "application/vnd.ms-excel";
		} else if (end.equals("txt")) {
			type = "text/plain";
		} else {
			type = "*/*";
		}
		return type;
	}

	/**
	 * Created in the constructor, this Handler uses the looper of the thread that built the
	 * listener, so open runs on that thread rather than on the download thread.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			open(context, new File(SavePath, (String) msg.obj));
		}
	}

	/** opens the file in the app the system has for its type */
	public static void open(Context context, File file) {
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK is needed because the context passed in may not be an Activity.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setDataAndType(uri, type);
		context.startActivity(mIntent);
	}
}
