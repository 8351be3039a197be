package com.galnovex.uap.im.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.galnovex.sns.im.cache.bitmap.BitmapCacheWork;
import com.galnovex.sns.im.cache.bitmap.CircleBitmapCallBackHanlder;
import com.galnovex.sns.im.cache.bitmap.DownloadBitmapHandler;
import com.galnovex.sns.im.cache.bitmap.NormalBitmapCallBackHanlder;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.util.common.DensityUtils;

/**
 * The pictures of people and public accounts in the chat rows. A picture's address is loaded
 * through a BitmapCacheWork (memory, disk, then a download from the IM's file server), round or
 * square; until it comes, and where there is none, the row shows a picture made from the name:
 * its first character on a colour that the name picks.
 */
public class BitmapCacheManager {

	/**
	 * The colours of the name pictures; the order fixes which name gets which colour.
	 */
	private static final int[] COLORS = { 0xFF5C6BC0, 0xFF26A69A, 0xFFEF6C00, 0xFF8D6E63, 0xFF7E57C2, 0xFF29B6F6 };

	private final Context context;

	private final boolean circle;

	private final int cacheType;

	private final int size;

	private BitmapCacheWork bitmapCacheWork;

	/** the name pictures made so far, by name ("" for none): a row bound again takes its own */
	private final LruCache<String, Bitmap> namePictures = new LruCache<String, Bitmap>(64);

	/**
	 * @param circle round pictures
	 * @param cacheType 1 keeps the pictures in the IM's disk cache, any other in its memory cache
	 * @param size the pictures' size in dp
	 */
	public BitmapCacheManager(Context context, boolean circle, int cacheType, int size) {
		this.context = context;
		this.circle = circle;
		this.cacheType = cacheType;
		this.size = size;
	}

	/**
	 * Must run before any loadFormCache call with a url, which uses bitmapCacheWork.
	 */
	public void generateBitmapCacheWork() {
		bitmapCacheWork = new BitmapCacheWork(context);
		bitmapCacheWork.setCallBackHandler(circle ? new CircleBitmapCallBackHanlder() : new NormalBitmapCallBackHanlder());
		// Downloads are decoded at the same pixel size as the name pictures.
		bitmapCacheWork.setProcessDataHandler(new DownloadBitmapHandler(context, sizePx()));
		// cacheType 1 keeps pictures in the IM's disk cache; any other value uses its memory
		// cache.
		bitmapCacheWork.setFileCache(cacheType == 1 ? YYIMChat.getInstance().getFileCache() : YYIMChat.getInstance().getMemCache());
	}

	/** The picture at url for the view, the name's picture meanwhile or without url. */
	public void loadFormCache(String name, String url, ImageView view) {
		// the view no longer shows what it showed: the cache work skips an address the view's tag names
		view.setTag(null);
		// A null name shares the "" key, and so the "?" picture, with an empty name.
		String key = name == null ? "" : name;
		// Holds 64 entries counted by number, because sizeOf is not overridden; an evicted name is
		// drawn again.
		Bitmap picture = namePictures.get(key);
		if (picture == null) {
			picture = namePicture(key);
			namePictures.put(key, picture);
		}
		view.setImageBitmap(picture);
		// With no url the name picture stays; otherwise the load replaces it when the real picture
		// arrives.
		if (!TextUtils.isEmpty(url)) {
			bitmapCacheWork.loadFormCache(url, view);
		}
	}

	/** A public account's picture: the IM keeps no address for it, so its name's. */
	public void loadPubAccountIconFormCache(String name, ImageView view) {
		// With a null url only the name picture is shown.
		loadFormCache(name, null, view);
	}

	private int sizePx() {
		// At least 1 px, because createBitmap throws on a zero size, for example with size 0.
		return Math.max(1, (int) DensityUtils.dipTopx(context, size));
	}

	private Bitmap namePicture(String name) {
		// An empty name draws "?"; toUpperCase uses the default locale.
		String text = TextUtils.isEmpty(name) ? "?" : name.substring(0, 1).toUpperCase();
		int px = sizePx();
		Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// hashCode % 6 lies in -5..5, so abs gives 0..5. For example, "a" hashes to 97, and 97 % 6
		// = 1 picks the second colour.
		paint.setColor(COLORS[Math.abs(name.hashCode() % COLORS.length)]);
		if (circle) {
			// The circle spans the full width, so its corners stay transparent.
			canvas.drawCircle(px / 2f, px / 2f, px / 2f, paint);
		} else {
			canvas.drawRect(0, 0, px, px, paint);
		}
		paint.setColor(Color.WHITE);
		// The letter is half the picture's height.
		paint.setTextSize(px / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and centres the glyph vertically.
		canvas.drawText(text, px / 2f, px / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return bitmap;
	}
}
