package com.galnovex.uap.um.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galnovex.uap.um.cache.CacheManager;
import com.galnovex.uap.um.control.image.UMStativeImage;
import com.galnovex.uap.um.core.UAPMobileApplication;
import com.galnovex.uap.um.log.Log;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image loading for controls: drawable resources by name, image files, images bundled on the
 * class path, and any image source through XBitmapUtil.getBitmap. Large images are
 * down-sampled to at most 480x800.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/** Any image source (path, asset, resource name, class-path name, Base64), cached. */
	public static Bitmap getBitmap(String imgRes, Context ctx) {
		return XBitmapUtil.getBitmap(ctx, imgRes);
	}

	/** The id of the drawable resource of this name (an extension is ignored); 0 when there is none. */
	public static int getImageResourceIDByImageFileName(Context ctx, String name) {
		return XBitmapUtil.getImageResourceIDByImageFileName(ctx, name);
	}

	/** The drawable resource of this name (an extension is ignored); null when there is none. */
	public static Bitmap loadIdImage(String name, Context ctx) {
		return ctx == null ? null : XBitmapUtil.loadIdImage(name, ctx);
	}

	/**
	 * An image file: an absolute path, or a path under the app's files directory when it is
	 * relative or written as file://path. Null when it cannot be decoded.
	 */
	public static Bitmap loadFileImage(String path, Context ctx) {
		if (TextUtils.isEmpty(path))
			return null;
		String p = path.startsWith("file://") ? path.substring(7) : path;
		// Without a context, a relative path is decoded as given.
		if (!p.startsWith("/") && ctx != null)
			p = new File(ctx.getFilesDir(), p).getAbsolutePath();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the size, so no large bitmap is allocated before the sample
		// size is known.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(p, opt);
		// A width of 0 or less means the file is missing or cannot be decoded as an image.
		if (opt.outWidth <= 0)
			return null;
		// The second pass must use the sample size taken from the bounds filled in above.
		opt.inSampleSize = XBitmapUtil.calculateInSampleSize(opt, 480, 800);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(p, opt);
	}

	/**
	 * An image bundled on the class path: srcPath is a package-style or slash-separated
	 * folder, XBitmapUtil.DEFAULT_BMP_SRC_PATH when empty. Cached; null when missing.
	 */
	public static Bitmap getBitmapFromSrc(String srcPath, String fileName) {
		if (TextUtils.isEmpty(fileName))
			return null;
		String dir = TextUtils.isEmpty(srcPath) ? XBitmapUtil.DEFAULT_BMP_SRC_PATH : srcPath;
		// A name without a slash is treated as a package, so "com.x.img" becomes "com/x/img". A
		// slashed path keeps its dots.
		if (!dir.contains("/"))
			dir = dir.replace('.', '/');
		// ClassLoader resource names take no leading slash.
		if (dir.startsWith("/"))
			dir = dir.substring(1);
		// "com/x/img" and "a.png" give "com/x/img/a.png", which is also the cache key.
		String res = dir.endsWith("/") ? dir + fileName : dir + "/" + fileName;
		Bitmap bm = CacheManager.getBitmap(null, res);
		if (bm != null)
			return bm;
		InputStream is = BitmapUtil.class.getClassLoader().getResourceAsStream(res);
		if (is == null) {
			Log.w(TAG, "no class-path image " + res);
			return null;
		}
		try {
			bm = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing left to do with the stream
			}
		}
		CacheManager.putBitmap(null, res, bm);
		return bm;
	}

	/** getBitmapFromSrc as a drawable; null when missing */
	public static Drawable getDrawableFromSrc(String srcPath, String fileName) {
		Bitmap bm = getBitmapFromSrc(srcPath, fileName);
		return bm == null ? null : new BitmapDrawable(null, bm);
	}

	/**
	 * Shows an image file in the view: through the app's image loader when the app is a
	 * UAPMobileApplication, otherwise decoded here.
	 */
	public static void displayFullPathImage(ImageView view, String path, Context ctx) {
		if (view == null || TextUtils.isEmpty(path))
			return;
		// The application context selects the loader. A null ctx falls back to the view's context.
		Context app = ctx == null ? view.getContext().getApplicationContext() : ctx.getApplicationContext();
		if (app instanceof UAPMobileApplication) {
			((UAPMobileApplication) app).display(ImageDownloader.Scheme.FILE.wrap(path), view);
		} else {
			// When decoding fails the view gets null, which clears it.
			view.setImageBitmap(loadFileImage(path, ctx == null ? view.getContext() : ctx));
		}
	}

	/**
	 * An image file (absolute, or relative to the app's files directory) resampled to at most
	 * 480x800 and written back as JPEG; see XBitmapUtil.newFile.
	 */
	public static Bitmap newFile(Context ctx, String path) {
		if (!TextUtils.isEmpty(path) && !path.startsWith("/") && ctx != null)
			path = new File(ctx.getFilesDir(), path).getAbsolutePath();
		return XBitmapUtil.newFile(path);
	}

	/** State drawable of resource ids (normal, pressed, focused; -1 for none); see XBitmapUtil.createSelector. */
	public static StateListDrawable createSelector(Context ctx, int normal, int pressed, int focused) {
		return XBitmapUtil.createSelector(ctx, normal, pressed, focused);
	}

	/** The drawable resource with this id as a bitmap; null when it is not a bitmap image. */
	public static Bitmap getIdBitmap(Context ctx, int id) {
		return XBitmapUtil.getIdBitmap(ctx, id);
	}

	/** Shows any image source in the view (see XBitmapUtil.displayImage); an empty source changes nothing. */
	public static void displayImage(ImageView view, String imgRes, Context ctx) {
		XBitmapUtil.displayImage(view, imgRes, ctx);
	}

	/**
	 * Hands the address to the app's image loader, which shows it in the view (an empty address
	 * clears the view); when loading fails the view shows its errimage.
	 */
	public static void setImageLoader(UMStativeImage view, String imgRes, Context ctx) {
		XBitmapUtil.setImageLoader(view, imgRes, ctx);
	}

	/** Shows the image at an http address in the view, loaded in the background and cached (see XBitmapUtil). */
	public static void loadURLImage(ImageView view, String url) {
		XBitmapUtil.loadURLImage(view, url);
	}

	/** Loads any image source and reports it to the callback: local ones at once, http ones in the background. */
	public static void loadBitmapAsync(String urlStr, Context ctx, SimpleCallback callback) {
		XBitmapUtil.loadBitmapAsync(urlStr, ctx, callback);
	}
}
