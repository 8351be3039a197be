package com.galnovex.sns.im.util.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the IM keeps files: under the app's external cache folder when storage is mounted, else
 * its internal cache folder.
 */
public class YMStorageUtil {

	private static File getRoot(Context context) {
		File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : null;
		return external != null ? external : context.getCacheDir();
	}

	/** The folder of the images the user sends, made when missing. */
	public static File getImagePath(Context context) {
		File dir = new File(getRoot(context), "image");
		checkDirPath(dir);
		return dir;
	}

	/**
	 * The folder of downloaded attachments of a message type: 4 file, 8/16/32 image, 64 audio,
	 * 128 location; other types share "other".
	 */
	public static File getCachePath(Context context, int type) {
		String name;
		switch (type) {
		case 4:
			name = "file";
			break;
		case 8:
		case 16:
		case 32:
			name = "image";
			break;
		case 64:
			name = "audio";
			break;
		case 128:
			name = "location";
			break;
		default:
			name = "other";
			break;
		}
		return new File(getRoot(context), "cache/" + name);
	}

	/** A named folder of the cache root, e.g. "/http/". */
	public static File getCacheDir(Context context, String uniqueName) {
		return new File(getRoot(context).getPath() + File.separator + uniqueName);
	}

	/** Makes the folder when missing; false when it cannot be made. */
	public static boolean checkDirPath(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}
}
