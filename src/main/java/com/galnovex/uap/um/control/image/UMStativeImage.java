/*
 * An ImageView that, when roundstyle is non-zero, rebuilds a clip path for the current size on
 * each draw and lets ImageView draw inside it. The path is a circle on the smaller side for 2 and
 * a rectangle with corner radius roundsize otherwise. setProperty handles the round and scaletype
 * keys, and when zoom is set each new bitmap switches the view to FIT_CENTER. errimage is stored
 * here with null turned into an empty string.
 */
package com.galnovex.uap.um.control.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.galnovex.uap.um.base.UMAttributeHelper;

/**
 * 静态图片视图（UMImage 的图片部分）：按 roundstyle 画成圆角矩形（1，半径 roundsize）或圆形（2），
 * zoom 为 true 时图片按 fitcenter 缩放；记住加载失败时显示的图片（errimage），网络图片加载失败时由BitmapUtil换上它。
 */
public class UMStativeImage extends ImageView {
	/** 圆角半径（像素） */
	public int roundsize = 0;
	/** 0 不裁剪，1 圆角矩形，2 圆形 */
	public int roundstyle = 0;
	/** 图片与控件大小不同时按 fitcenter 缩放 */
	public boolean zoom = false;
	private String mErrimage = "";
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public UMStativeImage(Context context) {
		super(context);
	}

	public String getErrimage() {
		return mErrimage;
	}

	public void setErrimage(String errimage) {
		mErrimage = errimage == null ? "" : errimage;
	}

	/** round：圆角半径；scaletype：fitxy、fitcenter、center、centercrop、centerinside、fitstart、fitend */
	public void setProperty(String key, String value) {
		// Key names are matched without regard to case, and other keys are ignored.
		if (key.equalsIgnoreCase("round")) {
			roundsize = UMAttributeHelper.getSize(value);
			invalidate();
		} else if (key.equalsIgnoreCase("scaletype")) {
			// An unknown scaletype value leaves the current scale type unchanged.
			ScaleType type = scaleType(value);
			if (type != null) {
				setScaleType(type);
			}
		}
	}

	private static ScaleType scaleType(String value) {
		if (value == null) {
			return null;
		}
		String v = value.toLowerCase();
		if (v.equals("fitxy")) {
			return ScaleType.FIT_XY;
		} else if (v.equals("fitcenter")) {
			return ScaleType.FIT_CENTER;
		} else if (v.equals("center")) {
			return ScaleType.CENTER;
		} else if (v.equals("centercrop")) {
			return ScaleType.CENTER_CROP;
		} else if (v.equals("centerinside")) {
			return ScaleType.CENTER_INSIDE;
		} else if (v.equals("fitstart")) {
			return ScaleType.FIT_START;
		} else if (v.equals("fitend")) {
			return ScaleType.FIT_END;
		}
		return null;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// zoom is applied only when a bitmap is set through this method.
		if (zoom) {
			setScaleType(ScaleType.FIT_CENTER);
		}
		super.setImageBitmap(bm);
	}

	/** 当前的裁剪轮廓；不裁剪时为 null */
	private Path clipPath() {
		int w = getWidth(), h = getHeight();
		// With no clipping style or no size yet, the image is drawn unclipped.
		if (roundstyle == 0 || w <= 0 || h <= 0) {
			return null;
		}
		// The same Path object is reset and refilled on each draw instead of allocating a new one.
		mClip.reset();
		// Any style other than 0 and 2, such as 3, gets the rounded rectangle.
		if (roundstyle == 2) {
			mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			mRect.set(0, 0, w, h);
			mClip.addRoundRect(mRect, roundsize, roundsize, Path.Direction.CW);
		}
		return mClip;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path clip = clipPath();
		if (clip == null) {
			super.onDraw(canvas);
			return;
		}
		// restoreToCount removes the clip after ImageView has drawn.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
