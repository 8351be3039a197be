package com.galnovex.sns.im.util.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.galnovex.sns.im.log.YYIMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/** JPEG quality of a compressed image. */
	private static final int COMPRESS_QUALITY = 80;

	/** Copies a file; false when it cannot be read or written. */
	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			// An existing target file is overwritten.
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			YYIMLogger.d(TAG, "copyFile", e);
			return false;
		} finally {
			// Both streams are closed even after a failure. Close errors are only logged and do
			// not change the result.
			close(in);
			close(out);
		}
	}

	/** Writes the bitmap to the file as a JPEG. */
	public static boolean compressBmpToFile(Bitmap bitmap, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// False when the bitmap could not be encoded; the file may already have been created.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
		} catch (IOException e) {
			YYIMLogger.d(TAG, "compressBmpToFile", e);
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				YYIMLogger.d(TAG, e);
			}
		}
	}

	/** The extension of a file name without its dot ("a.b.jpg" gives "jpg"), or "". */
	public static String getExt(String fileName) {
		// Null gives "". The last dot counts, so "a.b.jpg" gives "jpg".
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/** Puts text before the extension: ("a.jpg", "_thrumb") gives "a_thrumb.jpg". */
	public static String appendFileName(String fileName, String text) {
		// With no dot the text goes at the end: "a" gives "a_thrumb".
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName + text : fileName.substring(0, dot) + text + fileName.substring(dot);
	}

	/** The MD5 of a file's bytes as lower-case hex, or null when it cannot be read. */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return MD5Util.toHex(digest.digest());
		} catch (IOException e) {
			YYIMLogger.d(TAG, "getFileMD5", e);
			return null;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so its absence is treated as a broken runtime,
			// not as an unreadable file.
			throw new IllegalStateException(e);
		} finally {
			close(in);
		}
	}

	public static boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * Opens the file at path with the app that views its type (from the extension of fileName).
	 *
	 * @throws Exception when no app can open it
	 */
	public static void openFile(String fileName, String path, Context context) throws Exception {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExt(fileName).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		// NEW_TASK lets a context that is not an activity start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/** A size for people: "512B", "12.5KB", "3.2MB". */
	public static String bytes2kb(long bytes) {
		// Units are powers of 1024: 1536 gives "1.5KB". Locale.US keeps the decimal point a dot.
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", bytes / 1024f);
		}
		return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
	}
}
