/*
 * Fetches native-web project descriptions over HTTP and keeps the parsed projects in a static map
 * keyed by appid. It downloads their resources into files/nativeweb/<appid> and resolves images
 * from there. get and register share one pattern: the work runs synchronously on the calling
 * thread, or on a new background thread whose callback is reposted to the main looper through
 * onMainThread. register stores the project before downloading, so getProject and isNativeWebView
 * find it while its resources are still arriving.
 */
package com.galnovex.uap.um.core.nativeweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.cache.CacheManager;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.SimpleCallback;
import com.galnovex.uap.um.util.XBitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态窗口（native web）工程的取得、注册与资源访问。
 * <p>
 * 工程描述（格式见NativeWebProject）从运行时的服务器取得：
 * ApplicationContext的maserver（即ServiceRuntime.getHostEx，由HOST/PORT设置）+
 * "nativeweb/" + appid + "/project.json"；以http(s)://开头的参数直接作为工程描述地址。
 * 注册时资源下载到 files/nativeweb/appid/ 下，图片按文件名从该目录取得。
 * <p>
 * 回调状态：1成功（get的结果为工程描述文本，register/downloadImages的结果为appid），
 * 0失败（结果为错误信息）。
 */
public class NativeWebHelper {
	private static final String TAG = "NativeWebHelper";
	private static final int TIMEOUT = 15000;
	/**
	 * Keyed by appid. Every access locks this map, because background download threads read it as
	 * well.
	 */
	private static final Map<String, NativeWebProject> projects = new HashMap<String, NativeWebProject>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** viewid属于已注册的动态窗口工程时返回该工程的appid（优先当前工程），否则返回null */
	public static String isNativeWebView(String viewId) {
		// An empty id is answered with null before the map is locked.
		if (Common.isEmpty(viewId))
			return null;
		synchronized (projects) {
			// The project stored under the current PROJECT_NAME is checked first, so a view id
			// defined in several projects resolves to that one. The remaining projects follow in
			// HashMap iteration order, which is unspecified.
			NativeWebProject current = projects.get(NativeWebProject.PROJECT_NAME);
			if (current != null && current.getView(viewId) != null)
				return current.getAppId();
			for (NativeWebProject p : projects.values()) {
				if (p.getView(viewId) != null)
					return p.getAppId();
			}
		}
		return null;
	}

	public static NativeWebProject getProject(String appId) {
		if (appId == null)
			return null;
		synchronized (projects) {
			return projects.get(appId);
		}
	}

	/**
	 * Storing a project under an appid that already exists replaces the earlier project.
	 */
	public static void addProject(String appId, NativeWebProject project) {
		synchronized (projects) {
			projects.put(appId, project);
		}
	}

	/**
	 * 取得工程描述文本。async为true时在后台线程下载、在UI线程回调，否则在调用线程完成。
	 */
	public static void get(final String app, final SimpleCallback callback, boolean async) {
		// In synchronous mode, the HTTP request and the callback both run on the calling thread.
		if (!async) {
			fetchProject(app, callback);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the callback moves to the main thread; the download itself stays on this
				// worker thread.
				fetchProject(app, onMainThread(callback));
			}
		}).start();
	}

	/**
	 * 注册工程并下载其资源，完成后以appid回调。async为true时资源在后台线程下载、在UI线程回调。
	 */
	public static void register(UMActivity ctx, JSONObject json, boolean async,
			final SimpleCallback callback) {
		// A project without an appid is rejected before it is stored or anything is downloaded. In
		// that case the callback runs on the calling thread, even in async mode.
		final NativeWebProject project = NativeWebProject.parseJSONObject(json);
		if (Common.isEmpty(project.getAppId())) {
			callback.callback(0, "没有找到appid");
			return;
		}
		addProject(project.getAppId(), project);
		// Only the application context is passed on to the download thread, not the activity.
		final Context app = ctx.getApplicationContext();
		if (!async) {
			downloadImages(app, project.getResource(), project.getAppId(), callback);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadImages(app, project.getResource(), project.getAppId(), onMainThread(callback));
			}
		}).start();
	}

	/**
	 * 在调用线程把资源下载到工程的本地目录（已有的同名文件被覆盖），并设定工程的资源路径。
	 * callback可为null；有资源下载失败时以状态0回调，否则以appid回调。
	 */
	public static void downloadImages(Context ctx, JSONArray resource, String appId,
			SimpleCallback callback) {
		File dir = getProjectDir(ctx, appId);
		NativeWebProject project = getProject(appId);
		// The asset path is set before any download, including when resource is null. A project
		// that was never stored under this appid gets no path.
		if (project != null)
			project.setAssetPath("file://" + dir.getAbsolutePath());
		String error = null;
		if (resource != null) {
			// The directory is created only when a resource list exists. The result of mkdirs is
			// not checked, so a failure would appear as a write error for each file.
			dir.mkdirs();
			for (int i = 0; i < resource.length(); i++) {
				String url = resource.optString(i, "");
				// Entries that are missing, blank or not strings come back from optString as empty
				// and are skipped.
				if (Common.isEmpty(url))
					continue;
				try {
					byte[] data = httpGet(url);
					// Each file is named after the last path segment of its URL, extension
					// included. Two URLs ending in the same name write the same file, and the
					// later one is kept.
					OutputStream out = new FileOutputStream(new File(dir,
							NativeWebAdapter.getFileName(url, true)));
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (Exception e) {
					// A failed resource does not stop the loop; the rest are still fetched, and
					// only the last error message is reported.
					Log.e(TAG, "download failed - " + url, e);
					error = "资源下载失败 - " + url + " " + e.getMessage();
				}
			}
		}
		if (callback == null)
			return;
		// Reports status 0 with the error text if any download failed, otherwise status 1 with the
		// appid.
		if (error != null)
			callback.callback(0, error);
		else
			callback.callback(1, appId);
	}

	/**
	 * 动态窗口中的图片名在各工程间可能重名，切换工程时清空位图缓存，使图片按当前工程重新加载。
	 */
	public static void clearDrawableResource(Context ctx) {
		CacheManager.clear(null);
	}

	/**
	 * 当前工程的资源文件：file://地址与/开头的路径按原样，其他名字取文件名后在工程目录中查找。
	 * 返回的文件不一定存在。
	 */
	public static File getFile(Context ctx, String name) {
		if (Common.isEmpty(name))
			return null;
		if (name.startsWith("file://"))
			return new File(name.substring("file://".length()));
		if (name.startsWith("/"))
			return new File(name);
		return new File(getProjectDir(ctx, NativeWebProject.PROJECT_NAME),
				NativeWebAdapter.getFileName(name, true));
	}

	/** 显示当前工程的图片；工程中没有该文件时按同名的应用图片资源显示 */
	public static void displayNativeWebImage(ImageView view, String name, Context ctx) {
		File file = getFile(ctx, name);
		// When the file exists, the resource fallback is skipped, even if decoding the bitmap
		// returns null.
		if (file != null && file.exists()) {
			Bitmap bm = XBitmapUtil.getBitmap(ctx, file.getAbsolutePath());
			if (bm != null)
				view.setImageBitmap(bm);
			return;
		}
		// Falls back to an app drawable found by the name; an id not greater than 0 leaves the
		// view unchanged.
		int resId = XBitmapUtil.getImageResourceIDByImageFileName(ctx, name);
		if (resId > 0)
			view.setImageResource(resId);
	}

	private static File getProjectDir(Context ctx, String appId) {
		return new File(ctx.getFilesDir(), "nativeweb/" + appId);
	}

	private static String getProjectUrl(String app) throws Exception {
		if (app.startsWith("http://") || app.startsWith("https://"))
			return app;
		// 运行时的ApplicationContext由UAPMobileApplication在启动时建立
		String host = ApplicationContext.getCurrent(null).getValue("maserver");
		// A missing server address surfaces as a status-0 callback from fetchProject.
		if (Common.isEmpty(host))
			throw new Exception("请设置服务器地址");
		return host + "nativeweb/" + app + "/project.json";
	}

	/**
	 * Reads the whole response body into memory with 15-second connect and read timeouts. Any
	 * status other than 200 throws, carrying the code in the message.
	 */
	private static byte[] httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new Exception("umstatuscode:" + code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream; the loop also stops on a zero-length read.
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toByteArray();
		} finally {
			// disconnect also runs when the status check throws.
			conn.disconnect();
		}
	}

	/**
	 * Failures in building the URL, in the request or in decoding all become one status-0
	 * callback. The success callback sits outside the try, so an exception it throws is not
	 * reported as a download failure.
	 */
	private static void fetchProject(String app, SimpleCallback callback) {
		String text;
		try {
			String url = getProjectUrl(app);
			Log.d(TAG, "get project - " + url);
			text = new String(httpGet(url), "UTF-8");
		} catch (Exception e) {
			callback.callback(0, "工程文件下载失败 - " + e.getMessage());
			return;
		}
		callback.callback(1, text);
	}

	/** 包装回调，使其在UI线程执行 */
	private static SimpleCallback onMainThread(final SimpleCallback callback) {
		// The returned callback posts status and result to the main looper, so the wrapped
		// callback runs later rather than before callback() returns.
		return new SimpleCallback() {
			@Override
			public void callback(final int status, final Object result) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(status, result);
					}
				});
			}
		};
	}
}
