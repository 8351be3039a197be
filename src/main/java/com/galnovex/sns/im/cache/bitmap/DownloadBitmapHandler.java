/*
 * Fetches images by key through an HTTP disk cache: on a miss the URL content is downloaded
 * straight into a new cache entry, then the cached file's descriptor is decoded and scaled by the
 * inherited resizing code. One lock object guards the cache and a starting flag, so lookups wait
 * until opening finishes, and clear, flush and close run under the same lock. Downloads from the
 * configured file server get account and token parameters appended, and https connections get a
 * TLS socket factory.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.galnovex.sns.im.cache.DiskLruCache;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 *	网络文件下载
 *
 */
public class DownloadBitmapHandler extends ResizerBitmapHandler {

	private static final String TAG = "DownloadBitmapHandler";
	private static final int DISK_CACHE_INDEX = 0;
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	/**
	 * The cache is opened only when the directory has more usable space than this limit; otherwise
	 * it stays null and lookups return no bitmap.
	 */
	private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
	private File mHttpCacheDir;
	private DiskLruCache mHttpDiskCache;
	/**
	 * Starts true so processBitmap blocks until initHttpDiskCache has run at least once; clearing
	 * sets it back to true during the reopen.
	 */
	private boolean mHttpDiskCacheStarting = true;
	private final Object mHttpDiskCacheLock = new Object();

	public DownloadBitmapHandler(Context context, int imageWidth) {
		super(context, imageWidth);
		init(context);
	}

	public DownloadBitmapHandler(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		init(context);
	}

	// 初始化缓存
	private void init(Context context) {
		mHttpCacheDir = YMStorageUtil.getCacheDir(context, "/http/");
		// Runs in the constructor so the cache is opened before the first lookup;
		// BitmapCacheWork's init hook may call initDiskCacheInternal again later.
		initDiskCacheInternal();
	}

	// 初始化缓存
	@Override
	public void initDiskCacheInternal() {
		initHttpDiskCache();
	}

	private void initHttpDiskCache() {
		if (!mHttpCacheDir.exists()) {
			mHttpCacheDir.mkdirs();
		}
		synchronized (mHttpDiskCacheLock) {
			// Open disk cache
			if (YMStorageUtil.getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE) {
				try {
					mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
				} catch (IOException e) {
					mHttpDiskCache = null;
				}
			}
			// Cleared and notified even when opening failed or space was short, so waiting lookups
			// resume and see a null cache instead of blocking.
			mHttpDiskCacheStarting = false;
			mHttpDiskCacheLock.notifyAll();
		}
	}

	@Override
	public void clearCacheInternal() {
		synchronized (mHttpDiskCacheLock) {
			if (mHttpDiskCache != null && !mHttpDiskCache.isClosed()) {
				try {
					mHttpDiskCache.delete();
				} catch (IOException e) {
					YYIMLogger.d(TAG, "clearCacheInternal", e);
				}
				// Drops the deleted cache and reopens it inside the same locked section, so
				// lookups, which take the same lock, cannot run in between.
				mHttpDiskCache = null;
				mHttpDiskCacheStarting = true;
				initHttpDiskCache();
			}
		}
	}

	@Override
	public void flushCacheInternal() {
		synchronized (mHttpDiskCacheLock) {
			if (mHttpDiskCache != null) {
				try {
					mHttpDiskCache.flush();
				} catch (IOException e) {
					YYIMLogger.d(TAG, "flush", e);
				}
			}
		}
	}

	@Override
	public void closeCacheInternal() {
		synchronized (mHttpDiskCacheLock) {
			if (mHttpDiskCache != null) {
				try {
					if (!mHttpDiskCache.isClosed()) {
						mHttpDiskCache.close();
						mHttpDiskCache = null;
					}
				} catch (IOException e) {
					YYIMLogger.d(TAG, "closeCacheInternal", e);
				}
			}
		}
	}

	// 经磁盘缓存下载并解码图片
	private Bitmap processBitmap(String key) {
		// Download a bitmap, write it to a file
		final String lockKey = key;
		// Only the hashed form is used as the cache key; the unhashed string stays the download
		// address.
		final String mDiskKey = MD5Util.encodeByMD5(lockKey);
		// 目录下文件描述
		FileInputStream fileInputStream = null;
		FileDescriptor fileDescriptor = null;
		synchronized (mHttpDiskCacheLock) {
			// Wait for disk cache to initialize
			while (mHttpDiskCacheStarting) {
				try {
					mHttpDiskCacheLock.wait();
				} catch (InterruptedException e) {
				}
			}
			if (mHttpDiskCache != null) {
				try {
					// 根据key获取缓存快照
					DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(mDiskKey);
					if (snapshot == null) {
						// When edit yields null nothing is downloaded here, and the re-read below
						// decides the result.
						final DiskLruCache.Editor editor = mHttpDiskCache.edit(mDiskKey);
						if (editor != null) {
							// 取得OutputStream流
							if (downloadUrlToStream(lockKey, editor.newOutputStream(DISK_CACHE_INDEX))) {
								editor.commit();
							} else {
								YYIMLogger.d(TAG, lockKey + "   下载失败!");
								editor.abort();
							}
						}
						snapshot = mHttpDiskCache.get(mDiskKey);
					}
					if (snapshot != null) {
						// 从输入流中拿到文件描述器
						fileInputStream = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
						fileDescriptor = fileInputStream.getFD();
					}
				} catch (IOException e) {
					YYIMLogger.d(TAG, "processBitmap", e);
				} catch (IllegalStateException e) {
					YYIMLogger.d(TAG, "processBitmap", e);
				} finally {
					// Closes the stream here only when no descriptor was obtained; otherwise it
					// has to stay open until the decode below finishes.
					if (fileDescriptor == null && fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		Bitmap bitmap = null;
		if (fileDescriptor != null) {
			// 解码Bitmap
			bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor, mImageWidth, mImageHeight);
		}
		if (fileInputStream != null) {
			try {
				// 关闭输入流
				fileInputStream.close();
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		if (data == null)
			return null;
		return processBitmap(String.valueOf(data));
	}

	/**
	 * 下载URL内容并写入输出流
	 *
	 * @param urlString  数据请求的URL地址
	 * @param outputStream 输出流
	 * @return 下载成功返回true
	 */
	public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;

		disableConnectionReuseIfNecessary();
		try {
			// Only URLs starting with the configured file server get extra parameters; example:
			// such a URL gains downloader set to the full account and token set to the stored
			// TOKEN, or empty.
			if (urlString != null && urlString.startsWith(YYIMChatManager.getInstance().getYmSettings().getFileServer())) {
				Map<String,String> params = new HashMap<String,String>();
				params.put("downloader", YYIMSessionManager.getInstance().getFullAccount());
				params.put("token", YYIMPreferenceConfig.getInstance().getString("TOKEN", ""));
				urlString = UrlUtils.plusExtendUrlParam(urlString,params);
			}
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Checks the possibly extended string; for an https URL the connection is an
			// HttpsURLConnection, so the cast holds.
			if (urlString.startsWith("https:")) {
				HttpsURLConnection cc = (HttpsURLConnection) urlConnection;
				cc.setSSLSocketFactory(getDefaultSSLSocketFactory());
			}
			in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			// Returns true once the server stream ends; the finally block still flushes and closes
			// the output, so the entry is fully written before commit.
			return true;
		} catch (final IOException e) {
			YYIMLogger.d(TAG, "Error in downloadBitmap", e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}

			} catch (final IOException e) {
			}
		}
		return false;
	}

	//https
	private SSLSocketFactory getDefaultSSLSocketFactory() {
		SSLContext sslContext = null;

		try {
			sslContext = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			YYIMLogger.d(TAG, e);
		}

		try {
			if (sslContext != null) {
				// 使用系统默认的证书校验
				sslContext.init(null, null, null);
				return sslContext.getSocketFactory();
			}
		} catch (KeyManagementException e) {
			YYIMLogger.d(TAG, e);
		}
		return null;
	}

	/**
	 * Android 2.2 之前的版本禁用HTTP连接复用
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
