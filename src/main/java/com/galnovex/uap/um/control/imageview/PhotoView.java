/*
 * Pinch and double-tap gestures both end in zoomBy, which owns mScale and mZoom. The first zoom
 * above 1 saves the current scale type and copies the displayed matrix into mZoom, then switches
 * to MATRIX. Falling back to 1 restores the saved type. Drags move mZoom only while zoomed.
 */
package com.galnovex.uap.um.control.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.galnovex.uap.um.control.UMImageFlipper;

/**
 * 轮播图的图片页（以及指示点）：轮播图的 zoom 属性为 true 时可双指缩放（1 到 3 倍）、双击在 1 倍和 2 倍间切换；
 * 放大时拖动移动图片，回到 1 倍时恢复原来的缩放方式。
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mZoom = new Matrix();
	private float mScale = 1f;
	private ScaleType mNormalType;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// From any zoom above 1 the factor is 1 / mScale, so the target lands on exactly
				// 1: mScale 2.5 gives factor 0.4. At 1 the factor is 2.
				zoomBy((mScale > 1f ? 1f : DOUBLE_TAP_SCALE) / mScale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Returning false at 1× leaves the drag unhandled, so it can still reach the pager
				// as a page turn.
				if (mScale <= 1f) {
					return false;
				}
				mZoom.postTranslate(-dx, -dy);
				setImageMatrix(mZoom);
				return true;
			}
		});
	}

	/** 以 (x, y) 为中心缩放 factor 倍，总倍数限制在 1 到 MAX_SCALE */
	private void zoomBy(float factor, float x, float y) {
		// Clamps the total rather than the step: mScale 2.8 with factor 1.2 gives 3.36, held to 3.
		float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		if (target == 1f) {
			// 回到原样
			mScale = 1f;
			// mZoom is left as it was; the next zoom-in reloads it from the displayed matrix.
			if (mNormalType != null) {
				setScaleType(mNormalType);
				mNormalType = null;
			}
			return;
		}
		// A null mNormalType marks the unzoomed state.
		if (mNormalType == null) {
			// 从当前显示的样子开始放大
			mNormalType = getScaleType();
			mZoom.set(getImageMatrix());
			Drawable d = getDrawable();
			if (mNormalType == ScaleType.FIT_XY && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
				// fitxy 拉伸的是图片边界而不是矩阵
				mZoom.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
						new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
			}
			setScaleType(ScaleType.MATRIX);
		}
		// Scales by the ratio of new to old total, around the gesture's focus; going from 2 to 3
		// posts 1.5.
		mZoom.postScale(target / mScale, target / mScale, x, y);
		mScale = target;
		setImageMatrix(mZoom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!UMImageFlipper.iszoom || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Asked on every event while zoomed, so the parent cannot take the gesture mid-drag.
		if (mScale > 1f && getParent() != null) {
			// 放大时拖动的是图片，不翻页
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// super still sees the event for click handling; returning true keeps the later events of
		// the gesture coming here.
		super.onTouchEvent(event);
		return true;
	}
}
