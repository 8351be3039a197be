/*
 * Lets script-driven UMActivity pages work with files: most public static methods read named
 * parameters from a UMEventArgs, resolve paths mostly through ThirdControl.getFile against the
 * activity, do the I/O, and report either by returning a string or by putting result keys into the
 * args and calling RTHelper.execCallBack. Several methods bracket their work with
 * RTHelper.enterService and exitService. Work that finishes later goes through an activity-result
 * listener (file selector), Downloader, FileUpLoader, or a background thread
 * (compressImgInThread). The only shared mutable state used here is the static Random behind the
 * temp-file names.
 */
package com.galnovex.uap.um.runtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.galnovex.uap.um.activity.XFileSelector;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.download.Downloader;
import com.galnovex.uap.um.download.SimpleListener;
import com.galnovex.uap.um.file.FileUpLoader;
import com.galnovex.uap.um.lexer.UMParser;
import com.galnovex.uap.um.service.ServiceCallback;
import com.galnovex.uap.um.service.UMFileDownloadService;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.FileHelper;
import com.galnovex.uap.um.util.SimpleCallback;
import com.galnovex.uap.um.util.UMZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMFile {

	/** 写文件默认编码UTF-8 */
	public static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * Argument key read by delete, createDir, getPath, isExists and saveImageToAlbum; download
	 * also uses it as the JSON key when it reports an existing file.
	 */
	private static final String PATH = "path";
	private static final String FILE_NAME = "filename";
	private static final String URL = "url";
	public static String INFTERNAL_FILE = "DownloadFile";
	private static String callBack;
	/**
	 * Prefix of every temp file name built by getRandomFileName and the two external random-name
	 * methods.
	 */
	private static final String UAPTEMP = "UAPTEMP_";
	/**
	 * Shared by both external random-name methods; each name takes nextInt(Integer.MAX_VALUE) +
	 * 1000.
	 */
	private static Random mRand = new Random();

	/**
	 * 打开文件选择框
	 */
	public static void openFileSelector(UMEventArgs args) {
		// 进入
		RTHelper.enterService(UMFile.class, "openFileSelector", args); //$NON-NLS-1$
		// The selector activity receives the filter and start path as extras, with an empty string
		// when either argument is absent.
		Intent intent = new Intent(args.getUMActivity(), XFileSelector.class);
		intent.putExtra("filter", args.getString("filter", ""));
		intent.putExtra("path", args.getString("path", ""));
		UMActivity activity = args.getUMActivity();

		// Callback name and object are copied into finals now because the listener runs after this
		// method has already returned.
		final String callback = args.getString("callback", "");
		final Object callback_object = args.get("callback_object");
		// The listener is registered before startActivityForResult so the selector's result
		// reaches it.
		activity.setOnUMActivityResultListener(new OnUMActivityResultListener() {

			@Override
			public void onUMActivityResult(UMActivity activity, int requestCode,
					int resultCode, Intent data) {
				// Only a result whose request code and result code are both 1792 triggers the
				// callback; any other result, such as a cancel, is ignored.
				if (requestCode == 1792
						&& resultCode == 1792) {
					UMEventArgs newargs = new UMEventArgs(activity);
					try {
						// If data is null or the callback throws, the exception is swallowed and
						// no callback runs.
						newargs.put("file",
								data.getStringExtra("file"));
						newargs.put("callback", callback);
						newargs.put("callback_object", callback_object);
						RTHelper.execCallBack(newargs);
					} catch (Exception e) {
					}
				}
			}

		});
		activity.startActivityForResult(intent,
				1792);
		// 退出
		RTHelper.exitService(UMFile.class, "openFileSelector", args); //$NON-NLS-1$
	}

	/**
	 * 删除文件
	 */
	public static void delete(UMEventArgs args) {
		args.check(UMFile.PATH);
		String file_path = args.getString(UMFile.PATH);
		// A path not starting with /data/data is taken as relative to getFilesDir; for example
		// "a/b.txt" becomes "<files dir>/a/b.txt".
		if (!file_path.startsWith("/data/data")) {
			file_path = getFilesDir(args) + "/" + file_path;
		}
		File file = new File(file_path);
		// isFile is false for directories and for missing paths, so both go to umDeleteDir.
		if (file.isFile()) {
			FileHelper.umDelFile(file_path);
		} else {
			FileHelper.umDeleteDir(file_path);
		}
	}

	/**
	 * 创建目录
	 */
	public static void createDir(UMEventArgs args) {
		// 进入
		RTHelper.enterService(UMFile.class, "createDir", args); //$NON-NLS-1$
		args.check(UMFile.PATH);
		String filePath = args.getString(UMFile.PATH);
		// The path goes to FileHelper as given, without the files-dir prefix that delete applies.
		FileHelper.umCreateDir(filePath);
		// 退出
		RTHelper.exitService(UMFile.class, "createDir", args); //$NON-NLS-1$
	}

	/**
	 * 写文件
	 */
	public static String write(UMEventArgs args) {
		// 进入
		RTHelper.enterService(UMFile.class, "write", args); //$NON-NLS-1$

		String charset = args.getString("charset", UTF_8); //$NON-NLS-1$

		String content = args.getString("content", ""); //$NON-NLS-1$ //$NON-NLS-2$

		String path = UMFile.getPath(args);
		byte[] content_chars = null;

		// Type "binary" (any case) means content is a bracketed comma list decoded by
		// StringToByteArray; any other type encodes the text with the charset, and Charset.forName
		// throws on an unknown name.
		if (args.getString("type", "text").equalsIgnoreCase("binary")) //$NON-NLS-1$ //$NON-NLS-2$
			content_chars = StringToByteArray(content);
		else {
			content_chars = content.getBytes(Charset.forName(charset));
		}
		// With append false the file is overwritten; the callback below runs whether or not the
		// write succeeded.
		boolean isAppend = args.getBoolean("append", false); //$NON-NLS-1$
		boolean result = FileHelper.writeToFile(path, isAppend, content_chars);
		RTHelper.execCallBack(args);
		// 退出
		RTHelper.exitService(UMFile.class, "write", args); //$NON-NLS-1$

		// The write result is returned as "true" or "false".
		return String.valueOf(result);
	}

	/**
	 * Turns text such as "[1, -2, 127]" into bytes {1, -2, 127} by stripping one bracket at each
	 * end, splitting on commas and trimming each element. Byte.valueOf throws
	 * NumberFormatException for values outside -128..127 and for empty elements, so "" or "[]"
	 * fail.
	 */
	public static byte[] StringToByteArray(String str) {
		if (str.startsWith("[")) //$NON-NLS-1$
			str = str.substring(1);

		if (str.endsWith("]")) //$NON-NLS-1$
			str = str.substring(0, str.length() - 1);

		String[] values = str.trim().split(","); //$NON-NLS-1$
		byte[] bytes = new byte[values.length];

		// convert to byte array
		for (int i = 0; i < values.length; i++) {
			bytes[i] = Byte.valueOf(values[i].trim());
		}
		return bytes;
	}

	/**
	 * A missing path argument becomes an empty string before resolution through
	 * ThirdControl.getFile.
	 */
	private static String getPath(UMEventArgs args) {
		String path_obj = args.getString(UMFile.PATH, ""); //$NON-NLS-1$
		File file = ThirdControl.getFile(args.getUMActivity(), path_obj);
		return file.getAbsolutePath();
	}

	/**
	 * 读取文件
	 */
	public static String read(UMEventArgs args) {
		// 进入
		RTHelper.enterService(UMFile.class, "read", args); //$NON-NLS-1$

		String charset = args.getString("charset", UTF_8); //$NON-NLS-1$

		String path = UMFile.getPath(args);
		// Read text is bound into the activity's context under bindfield, "content" by default; an
		// empty value skips binding.
		String bindField = args.getString("bindfield", "content");
		String result = ""; //$NON-NLS-1$
		byte[] data = FileHelper.readFromFile(path);
		// When FileHelper returns null the result stays the empty string, so callers cannot tell a
		// missing file from an empty one.
		if (data != null)
			result = new String(data, Charset.forName(charset));
		if (!TextUtils.isEmpty(bindField)) {
			args.getUMActivity().getUMContext().setValue(bindField, result);
		}
		RTHelper.execCallBack(args);
		// 退出
		RTHelper.exitService(UMFile.class, "read", args); //$NON-NLS-1$
		return result;
	}

	public static boolean exists(UMEventArgs args) {
		// Both the directory argument "path" and the name argument "file" are required; either
		// empty means false.
		if (TextUtils.isEmpty(args.getString("path"))
				|| TextUtils.isEmpty(args.getString("file"))) {
			return false;
		}
		// The directory resolves through ThirdControl.getFile and the file name is appended after
		// a slash.
		String rootpath = ThirdControl.getFile(args.getUMActivity(),
				args.getString("path")) + "/";
		String path = rootpath + args.getString("file");
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	public static void remove(UMEventArgs args) {
		if (exists(args)) {
			String rootpath = ThirdControl.getFile(args.getUMActivity(),
					args.getString("path")) + "/";
			String path = rootpath + args.getString("file");
			File file = new File(path);
			// status is "success" in every branch; delStatus is "1" only on an actual delete, and
			// msg gives the reason otherwise.
			if (file.delete()) {
				args.put("status", "success");
				args.put("delStatus", "1");
			} else {
				args.put("status", "success");
				args.put("delStatus", "0");
				args.put("msg", "删除失败");
			}
		} else {
			args.put("status", "success");
			args.put("delStatus", "0");
			args.put("msg", "未找到文件");
		}
		RTHelper.execCallBack(args);
	}

	/**
	 * 保存图片到相册
	 */
	public static String saveImageToAlbum(UMEventArgs args) {
		String fromPath = args.getString(UMFile.PATH);
		// The file name is the text after the last slash, e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a
		// path without a slash is used whole.
		String fileName = fromPath.substring(fromPath.lastIndexOf("/") + 1,
				fromPath.length());
		String toPath = Environment.getExternalStorageDirectory()
				+ "/Pictures/" + fileName;
		// Copying is delegated to copyFile through "from" and "to" keys in the same args, so an
		// existing target fails unless the caller also set override.
		args.put("from", fromPath);
		args.put("to", toPath);
		String result = copyFile(args);
		// The callback gets fresh args that carry only callback, callback_object and msg, where
		// msg is "SUCCESS" or copyFile's error text.
		UMEventArgs newargs = new UMEventArgs(args.getUMActivity());
		newargs.put("callback", args.getString("callback"));
		newargs.put("callback_object",
				args.get("callback_object"));
		// After a successful copy the media scanner is asked to index the new file so it shows up
		// in the album.
		if (result.equals("SUCCESS")) {
			// 通知媒体库扫描新文件
			args.getUMActivity().sendBroadcast(
					new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
							Uri.parse("file://" + toPath)));
			newargs.put("msg", result);
			RTHelper.execCallBack(newargs);
			return "SUCCESS";
		}
		newargs.put("msg", result);
		RTHelper.execCallBack(newargs);
		return result;
	}

	/**
	 * 复制文件
	 */
	public static String copyFile(UMEventArgs args) {
		// 进入
		RTHelper.enterService(UMFile.class, "copyFile", args); //$NON-NLS-1$
		String from = args.getString("from");
		String to = args.getString("to");
		boolean isOverride = args.getBoolean("override", false);
		// These early error returns skip RTHelper.exitService.
		if (TextUtils.isEmpty(from)) {
			return "ERROR - from is empty";
		}
		if (TextUtils.isEmpty(to)) {
			return "ERROR - to is empty";
		}
		UMActivity activity = args.getUMActivity();
		// Only the source is expanded as a UMParser expression; the target is used as written.
		String fromPath = new UMParser().parseExpr(from, activity);
		boolean isAsset = fromPath.startsWith("file:///android_asset/");
		InputStream is = null;
		File fromFile = null;
		if (!isAsset) {
			fromFile = ThirdControl.getFile(activity, fromPath);
		}
		if (fromFile != null && !fromFile.exists()) {
			return "ERROR - " + fromPath + " is not exists";
		}
		File toFile = ThirdControl.getFile(activity, to);
		// Without override an existing target is refused; with override it is truncated by the
		// FileOutputStream.
		if (!isOverride && toFile.exists()) {
			return "ERROR - " + to + " has exists";
		}
		try {
			if (isAsset) {
				is = activity.getClass().getResourceAsStream(
						"/assets/"
								+ fromPath.replace("file:///android_asset/", ""));
			}
			if (fromFile != null) {
				is = new FileInputStream(fromFile);
			}
			FileOutputStream fos = new FileOutputStream(toFile);
			// Data is streamed through a 1444-byte buffer until read returns -1.
			byte[] buffer = new byte[1444];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
		} catch (Exception e) {
			// Any I/O or resource error becomes an "ERROR - " string with the exception message;
			// exitService is skipped then too.
			return "ERROR - " + e.getMessage();
		}
		// 退出
		RTHelper.exitService(UMFile.class, "copyFile", args); //$NON-NLS-1$
		return "SUCCESS";
	}

	/**
	 * 下载
	 */
	public static void download(UMEventArgs args) {

		String fileUrl = args.getString(URL);
		// A '+' in the URL is sent as %20.
		fileUrl = fileUrl.replace("+", "%20");
		String path = args.getString("locate", "");
		boolean isreplace = args.getBoolean("override", false);
		String fileName = args.getString(FILE_NAME);
		if (fileUrl == null || fileUrl.equals("")) {
			return;
		}
		int pos_1 = fileUrl.lastIndexOf("/") + 1;
		if (fileName == null || fileName.equals("")) {
			fileName = fileUrl.substring(pos_1, fileUrl.length());
		}
		// A non-empty locate directory is created with mkdir, which makes only the last level.
		if (!"".equals(path)) {
			File file = ThirdControl.getFile(args.getUMActivity(), path);
			if (!file.exists())
				file.mkdir();
		}
		String filePath = new File(ThirdControl.getFile(args.getUMActivity(),
				path) + "/" + fileName).getAbsolutePath();
		ServiceCallback caller = getServiceCallback(args);
		File file_obj = new File(filePath);
		// An existing target without override is reported to the callback as {"path": absolute
		// path} and nothing is downloaded; with override it is deleted first.
		if (file_obj.exists()) {
			if (!isreplace) {
				JSONObject obj = new JSONObject();
				try {
					obj.put(UMFile.PATH, file_obj.getAbsolutePath());
					caller.execute(obj);
				} catch (JSONException ex) {
					caller.error("404", ex.getMessage()); //$NON-NLS-1$
				}
				return;
			} else {
				file_obj.delete();
			}
		}
		SimpleListener listener = new SimpleListener(args, caller);
		// The args are handed to Downloader through a static setter before run starts the transfer
		// with the listener.
		Downloader.setArgs(args);
		Downloader.run(args.getUMActivity(), listener, fileUrl, filePath);
	}

	/**
	 * A callback_object that is a ServiceCallback is used directly and removed from args via
	 * popString; otherwise a UMFileDownloadService built from the activity and args serves as
	 * callback.
	 */
	public static ServiceCallback getServiceCallback(UMEventArgs args) {
		ServiceCallback callback = null;
		Object callback_object = args.get("callback_object");
		if (callback_object == null) {
			callback = new UMFileDownloadService(args.getUMActivity(), args);
		} else {
			if (callback_object instanceof ServiceCallback) {
				args.popString("callback_object", "");
				callback = (ServiceCallback) callback_object;
			} else {
				callback = new UMFileDownloadService(args.getUMActivity(), args);
			}
		}
		return callback;
	}

	/**
	 * 上传
	 */
	public static void upload(final UMEventArgs args) {
		final UMActivity activity_obj = args.getUMActivity();
		String url = args.getString(URL);// /上传地址
		String filename = args.getString(FILE_NAME);// /文件地址
		// A "filelist" argument sends the call to uploadList and ends it here.
		if (args.containkey("filelist")) {
			uploadList(args);
			return;
		}
		final String bindfield = args.getString("bindfield");
		// With compressionRatio the image is written as a JPEG at ratio×100 quality (0.5 gives 50)
		// into a file named after Date.toString() plus ".png", and filename is switched to that
		// copy so the upload sends it.
		if (args.containkey("compressionRatio")) {
			String ratio = args.getString("compressionRatio", "0.5");
			final Float compressionRatio = Float.valueOf(ratio);
			Bitmap bm = BitmapUtil.newFile(activity_obj, filename);
			Date date = new Date(System.currentTimeMillis());
			FileOutputStream fos = null;
			try {
				File file = ThirdControl.getFile(activity_obj,
						date.toString() + ".png");
				fos = new FileOutputStream(ThirdControl.getFile(activity_obj,
						date.toString() + ".png"));
				filename = file.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bm.compress(Bitmap.CompressFormat.JPEG,
					(int) (compressionRatio * 100), fos);
		}

		// FileUpLoader runs the upload with start(), and its callback fires when the server
		// answers.
		new FileUpLoader(url, filename, new SimpleCallback() {

			@Override
			public void callback(int code, Object object) {
				UMActivity activity = args.getUMActivity();
				// On a failed check the script named by "error" runs with the original args;
				// nothing is bound.
				if (!check(activity, bindfield, code, object)) {
					String errorCallback = args.getString("error", "");
					if (!Common.isEmpty(errorCallback))
						activity.run(errorCallback, args);
					return;
				}
				// A reply is parsed as JSON and bound only when bindfield is set, and only then is
				// the callback run; a non-JSON reply only prints a stack trace.
				if (!TextUtils.isEmpty(bindfield)) {
					try {
						JSONObject result = new JSONObject(object.toString());
						activity.getUMContext().setValue(bindfield, result);
						RTHelper.execCallBack(args);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			// The check fails on a null activity, a null response, or code -1.
			private boolean check(UMActivity activity, String bindfield,
					int code, Object object) {
				if (activity == null) {
					return false;
				}
				if (object == null) {
					return false;
				}
				if (code == -1) {
					return false;
				}
				return true;
			}

		}).start();
	}

	public static void uploadList(UMEventArgs args) {
	}

	public static boolean isExists(UMEventArgs args) {
		args.check(PATH);
		String path = args.getString(PATH);
		try {
			// Same rule as delete: paths not under /data/data are prefixed with getFilesDir.
			if (!path.startsWith("/data/data")) {
				path = getFilesDir(args) + "/" + path;
			}
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static String getFilesDir(UMEventArgs args) {
		// Resolving an empty path through ThirdControl.getFile gives the base directory that
		// delete and isExists prefix to relative paths.
		File file = ThirdControl.getFile(args.getUMActivity(), "");
		return file.getAbsolutePath();
	}

	public static void upZipFile(UMEventArgs args) {
		// Zip errors are only printed; the caller gets no result or callback from this method.
		try {
			UMZipUtils.upZipFile(args);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取一个随机文件名
	 */
	public static File getRandomFileName(String extension) {
		File f;
		try {
			// createTempFile builds a uniquely named, already created file in the default temp
			// directory, e.g. UAPTEMP_<digits>.jpg for "jpg".
			f = File.createTempFile(UAPTEMP, "." + extension);
			File p = f.getParentFile();
			p.mkdirs();
			return f;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On IOException it falls back to a name under external storage, which is not created as a
		// file; only its parent directories are.
		return getExternalStorageRandomFileName(extension);
	}

	/**
	 * 获取一个随机文件名
	 * 
	 * @param context
	 *            从Context获取外部存储目录
	 */
	public static File getExternalDirRandomFileName(Context context,
			String extension) {
		// Names go under a temp folder inside the app's external files directory; the slash check
		// avoids a doubled separator.
		String dirName = context.getExternalFilesDir(null).getPath();
		if (dirName.endsWith("/")) {
			dirName += "temp/";
		} else {
			dirName += "/temp/";
		}
		// nextInt gives 0 to Integer.MAX_VALUE − 1 and adding 1000 wraps to a negative number for
		// the top values, so a name may carry a minus sign; names are not checked for uniqueness.
		int randomNumber = mRand.nextInt(Integer.MAX_VALUE) + 1000;
		File f = new File(dirName, UAPTEMP + randomNumber + "." + extension);
		File p = f.getParentFile();
		p.mkdirs();
		return f;
	}

	/**
	 * 获取一个文件名
	 */
	public static File getExternalStorageRandomFileName(String extension) {
		// Same scheme as getExternalDirRandomFileName but rooted at the external storage
		// directory's temp folder.
		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String dirName;
		if (rootPath.endsWith("/")) {
			dirName = rootPath + "temp/";
		} else {
			dirName = rootPath + "/temp/";
		}
		int randomNumber = mRand.nextInt(Integer.MAX_VALUE) + 1000;
		File f = new File(dirName, UAPTEMP + randomNumber + "." + extension);
		File p = f.getParentFile();
		p.mkdirs();
		return f;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getFileInfo(UMEventArgs args) {
		String path = args.getString("path", "");
		// "{}" is returned for an empty path and for a file that does not exist.
		if ("".equals(path)) {
			return "{}";
		}
		JSONObject result = new JSONObject();
		File file = ThirdControl.getFile(args.getUMActivity(), path);
		if (file == null || !file.exists()) {
			return "{}";
		}
		long modifiedTime = file.lastModified();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			result.put("modifiedTime",
					dateFormat.format(new Date(modifiedTime)));

			result.put("size", file.length());
			// Files under /data/data/ report the path as passed in, others their absolute path.
			if (file.getAbsolutePath().startsWith("/data/data/")) {
				result.put("path", path);
			} else {
				result.put("path", file.getAbsolutePath());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result.toString();
	}

	public static void compressImgInThread(final UMEventArgs args) {
		// compressImg runs on a new thread, so its callback from bitmap2File also runs on that
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				compressImg(args);
			}

		}).start();
	}

	/**
	 * 图片压缩工具。
	 * 
	 * @param args
	 */
	public static void compressImg(UMEventArgs args) {
		String src = args.getString("src", "");
		// Without a destination the source image is overwritten.
		String dest = args.getString("path", "");
		int compressWidth = args.getInt("compressWidth", 0);
		int compressHeight = args.getInt("compressHeight", 0);
		float quality;
		String qualityStr = args.getString("quality");
		if (!TextUtils.isEmpty(qualityStr)) {
			// A non-numeric quality throws NumberFormatException; a missing one means 1.0.
			quality = Float.parseFloat(qualityStr.trim());
		} else {
			quality = 1.0f;
		}
		if (TextUtils.isEmpty(src)) {
			return;
		}
		if (TextUtils.isEmpty(dest)) {
			dest = src;
		}
		String rs = ThirdControl.getFile(args.getUMActivity(), src)
				.getAbsolutePath();
		String rd = ThirdControl.getFile(args.getUMActivity(), dest)
				.getAbsolutePath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(rs, opts);
		int normWidth = opts.outWidth;
		int normHeight = opts.outHeight;
		int insampleSize = 1;
		// The larger target picks the axis: a 4000-pixel-wide image with compressWidth 1000 and
		// compressHeight 800 gives inSampleSize 4. Equal targets, including both 0, keep 1;
		// BitmapFactory rounds the factor down to a power of two.
		if (compressWidth > compressHeight) {
			if (normWidth > compressWidth) {
				if (compressWidth != 0) {
					insampleSize = normWidth / compressWidth;
				}
			}
		} else if (compressWidth < compressHeight) {
			if (normHeight > compressHeight) {
				if (compressHeight != 0) {
					insampleSize = normHeight / compressHeight;
				}
			}
		}
		BitmapFactory.Options opts2 = new BitmapFactory.Options();
		opts2.inSampleSize = insampleSize;
		opts2.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(rs, opts2);
		// Quality outside (0, 1] is replaced by 0.95.
		if (quality <= 0 || quality > 1) {
			bitmap2File(args, rd, 0.95f, bm);
		} else {
			bitmap2File(args, rd, quality, bm);
		}
		if (!bm.isRecycled()) {
			bm.recycle();
		}
	}

	/**
	 * 获取Assets中的文件
	 * 
	 * @param args
	 */
	public static void getAssetsFile(UMEventArgs args) {
		UMActivity activity = args.getUMActivity();
		String fileName = args.getString("filename", "");
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		// The asset is copied into the app's files directory once; an existing file there is left
		// as is.
		String filePath = activity.getFilesDir().getAbsolutePath() + "/"
				+ fileName;
		File file = new File(filePath);
		if (file.exists()) {
			return;
		}
		// 可以直接打开assets下文件

		InputStream assetFile = null;
		FileOutputStream fos = null;
		try {
			assetFile = activity.getAssets().open(fileName);
			fos = new FileOutputStream(file);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = assetFile.read(data)) != -1) {
				fos.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.flush();
			assetFile.close();
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String getFileCount(UMEventArgs args) {
		String path = getPath(args);
		File file = new File(path);
		// listFiles is null for a missing path or a plain file, which counts as "0".
		File[] files = file.listFiles();
		return "" + (files == null ? 0 : files.length);
	}

	/**
	 * 压缩图片
	 * 
	 * @param args
	 */
	public static void compressImage(UMEventArgs args) {
		String fromPath = args.getString("frompath").trim();
		String toPath = args.getString("topath").trim();
		int maxsize = args.getInt("maxsize");
		float quality = Float.parseFloat(args.getString("quality").trim());
		// A quality of exactly 1.0 is lowered to 0.95.
		if (quality == 1.0f) {
			quality = 0.95f;
		}
		Bitmap bm2 = null;
		float scale1 = 0.95f;
		Bitmap bm = BitmapFactory.decodeFile(fromPath);
		// 压缩
		int w = bm.getWidth(); // 原图的大小
		int h = bm.getHeight();
		// With maxsize ≥ 0 the longer side is scaled to maxsize when maxsize is not larger:
		// 2000×1000 with maxsize 800 gives 0.4, i.e. 800×400; otherwise the scale stays 0.95. A
		// negative maxsize scales by quality, so 0.5 halves each side.
		if (maxsize >= 0) {
			int maxside;
			if (w > h) {
				maxside = w;
			} else {
				maxside = h;
			}
			if (maxsize <= maxside) {
				scale1 = (float) maxsize / (float) maxside;
			}
		} else {
			scale1 = quality;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale1, scale1);
		bm2 = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, false);
		// Size-limited output is saved at JPEG quality 80; quality-scaled output uses the given
		// quality.
		if (maxsize >= 0) {
			bitmap2File(args, toPath, 0.8F, bm2);
		} else {
			bitmap2File(args, toPath, quality, bm2);
		}
		if (!bm.isRecycled()) {
			bm.recycle();
		}
		if (!bm2.isRecycled()) {
			bm2.recycle();
		}

	}

	public static File bitmap2File(UMEventArgs args, String dest,
			float quality, Bitmap bm) {
		File f;
		f = new File(dest);
		try {
			FileOutputStream fos = new FileOutputStream(f);
			// Quality is multiplied by 100 and truncated, so 0.95 gives 95; savepath is set and
			// the callback run only when compress reports success.
			if (bm.compress(Bitmap.CompressFormat.JPEG,
					(int) (quality * 100.0F), fos)) {
				fos.flush();
				fos.close();
				if (args.containkey("callback_object")) {
					args.put("callback_object",
							args.get("callback_object"));
				}
				args.put("savepath", dest);
				RTHelper.execCallBack(args);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The File is returned even when writing failed.
		return f;
	}

	/**
	 * 文件转base64字符串
	 * 
	 * @param args
	 * @return
	 */
	public static String fileToBase64(UMEventArgs args) {
		String filePath = args.getString("filePath");// 文件全路径或文件名
		// A path not starting with "/" is taken as a name in the app's files directory.
		if (!filePath.startsWith("/")) {
			filePath = args.getUMActivity().getFilesDir().getPath() + "/"
					+ filePath;
		}
		File file = new File(filePath);
		byte[] data = null;
		String result = "";
		try {
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized to the file length and filled by one read call; Base64.DEFAULT
			// breaks the output into lines. Any error returns an empty string.
			data = new byte[(int) file.length()];
			fis.read(data);
			result = Base64.encodeToString(data, Base64.DEFAULT);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * base64字符串生成到文件
	 * 
	 * @param args
	 * @return
	 */
	public static String base64ToFile(UMEventArgs args) {
		String base64 = args.getString("base64");// base64字符串
		String filePath = args.getString("filePath");// 文件输出路径
		if (TextUtils.isEmpty(base64) || TextUtils.isEmpty(filePath)) {
			return "false";
		}
		// Relative paths resolve against the app's files directory, as in fileToBase64.
		if (!filePath.startsWith("/")) {
			filePath = args.getUMActivity().getFilesDir().getPath() + "/"
					+ filePath;
		}
		// Decoding runs outside the try, so malformed base64 raises IllegalArgumentException to
		// the caller instead of returning "false".
		byte[] byte_data = Base64.decode(base64, Base64.DEFAULT);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(byte_data);
			fos.close();
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}

	public static String getRootDir(UMEventArgs args) {
		// The external storage root is returned with a trailing slash.
		return android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/";
	}

	public static JSONArray getChildList(UMEventArgs args) throws Error {
		JSONArray array = new JSONArray();
		String filepath = args.getString("filepath");// 文件夹路径或普通文件路径
		try {
			File file = new File(filepath);
			// Hidden entries are skipped; each listed entry records its name and whether it is a
			// directory.
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File childFile : files) {
						if (!childFile.isHidden()) {
							JSONObject obj = new JSONObject();
							obj.put("name", childFile.getName());
							if (childFile.isDirectory()) {
								obj.put("isdirectory", true);
							} else {
								obj.put("isdirectory", false);
							}
							array.put(obj);
						}
					}
					// The list is also put into args as "filelist" text for the callback.
					args.put("filelist", array.toString());
					RTHelper.execCallBack(args);
					return array;
				}
			} else {
				// Error is not an Exception, so this escapes the catch below and reaches the
				// caller for a missing path or a plain file.
				throw new Error("文件夹格式异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	public static void getUSBFile(UMEventArgs args) {
		Object[] objs = new Object[0];
		StorageManager sm = (StorageManager) args.getUMActivity()
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			// getVolumeList and each volume's getPath are called through reflection.
			Method method = StorageManager.class.getMethod("getVolumeList");
			method.setAccessible(true);
			Object[] params = {};
			try {
				objs = (Object[]) method.invoke(sm, params);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < objs.length; i++) {
				Method getPathMethod = objs[i].getClass().getMethod(
						"getPath");
				String filePath = (String) getPathMethod.invoke(objs[i],
						new Class[] {});
				File childFile = new File(filePath);
				// Each volume whose path contains "usb" (any case) and can be listed is passed to
				// getChildList, which overwrites filepath and runs the callback once per matching
				// volume.
				if (filePath.toLowerCase().contains("usb")
						&& childFile.listFiles() != null) {
					args.put("filepath", filePath);
					UMFile.getChildList(args);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
