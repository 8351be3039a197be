/*
 * A horizontal progress bar that draws its own percentage label over the bar and is configured
 * through string key/value properties. setProperty maps known keys to drawables, colors, range,
 * visibility and enabled state, and forwards any other key to a ThirdControl helper, which also
 * serves events, init/setup and binders. Each setProgress call rebuilds the label text before the
 * superclass stores the value, then reapplies the color drawables; onDraw then places that text at
 * the edge of the filled part. The fields progress and max keep the last values given through
 * setProperty, while drawing reads getProgress() and getMax().
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMProgressBarBinder;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.PropertyUtil;

public class UMProgressBar extends ProgressBar implements UMControl, IBindingAble {

	/**
	 * These flags only feed getProperty; isVisible is set true when the view is hidden and false
	 * when it is shown, and getProperty turns true into "false".
	 */
	private boolean isDisabled;
	private boolean isDisplay;
	private boolean isVisible;
	private String text;
	private Paint mPaint;
	int halign;
	int valign;
	private int height;
	/**
	 * 当前进度条的图片对象
	 */
	private Drawable mIndeterminateDrawable = null;
	/**
	 * 当前进度的图片对象
	 */
	private Drawable mProgressDrawable = null;
	/**
	 * -1 means no progress color, so setProgressColor falls back to the progress image or the
	 * platform drawable. An opaque white parsed by Color.parseColor is also -1 and takes the same
	 * path.
	 */
	private int mProgressColor = -1;
	private int mProgressBgColor = Color.parseColor("#e8e8e8");
	/**
	 * Resource id from "background-image"; setProgressImg and setProperty apply it only when it is
	 * above 0.
	 */
	private int mBg = -1;

	/**
	 * Cached by setProperty("progress") and setProperty("max"); setProperty("max") replays
	 * progress so the percentage is recomputed against the new max.
	 */
	int progress = 0;
	int max = 100;

	protected ThirdControl mControl = new ThirdControl(this);

	public UMProgressBar(Context context) {
		// The horizontal style gives a determinate bar that fills from the left.
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		// On Android's ProgressBar, setIndeterminate is ignored while mOnlyIndeterminate is true
		// and the bar is indeterminate, so the field is set to false by name before the next call.
		PropertyUtil.setFieldValue(this, "mOnlyIndeterminate", new Boolean(
				false));
		this.setIndeterminate(false);
		// onDraw and setProperty("height") both use mPaint, so it has to exist before either can
		// run.
		initText();
	}

	@Override
	public void setEvent(String eventType, OnEventListener listener) {
		mControl.setEvent(eventType, listener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		// draw字体
		mPaint.getTextBounds(this.text, 0, text.length(), rect);
		int x, y;
		int curMax = getMax();
		// A max of 0 would divide by zero, so the label is pinned to the left edge.
		if (curMax == 0) {
			x = 0;
		} else if (getProgress() <= 10) {
			// The multiply happens before the divide, so integer math keeps precision. Both x
			// branches use the widget's current progress and getMax(), not the cached fields.
			x = getWidth() * getProgress() / curMax;
		} else {
			// Above 10 the label is shifted left by its own width so it ends at the fill edge;
			// with width 200, progress 50, max 100 and a 24-pixel label, x = 100 - 24 = 76.
			x = getWidth() * getProgress() / curMax - rect.width();
		}
		// centerY of text bounds is negative because glyphs sit above the baseline; with height 40
		// and bounds top -12, bottom 0, centerY is -6 and the baseline lands at 26.
		y = getHeight() / 2 - rect.centerY();
		canvas.drawText(this.text, x, y, this.mPaint);
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The text is built before super.setProgress so the redraw it triggers shows the new
		// label; the text uses the raw value, while the superclass clamps to 0..max, so 150 of 100
		// reads "150%".
		setText(progress);
		super.setProgress(progress);
		// Reapplying the color drawables also ends with setSecondaryProgress(getProgress()),
		// keeping secondary progress equal to progress.
		setProgressColor(mProgressColor, mProgressBgColor);
	}

	/** 初始化画笔 */
	private void initText() {
		this.mPaint = new Paint();
		this.mPaint.setColor(Color.WHITE);
		this.mPaint.setTextSize(UMAttributeHelper.getSize("12"));
	}

	/** 设置字体，即进度 */
	private void setText(int progress) {
		// Float division then truncation: 1 of 3 gives 33.33 and shows "33%". With max 0, 0/0 is
		// NaN and casts to 0, while a positive progress gives Infinity and casts to
		// Integer.MAX_VALUE.
		int i = (int) ((float) progress / (float) getMax() * 100);
		text = String.valueOf(i) + "%";
	}

	@Override
	public void setProperty(String key, String value) {
		// Some keys are matched case-sensitively with equals and others (progresscolor, disabled,
		// visible, display) with equalsIgnoreCase.
		if (key.equals("progressimg")) {
			mProgressDrawable = getResources().getDrawable(
					BitmapUtil.getImageResourceIDByImageFileName(getContext(),value));
			// mBg is passed so a background image set earlier through "background-image" is
			// applied again.
			setProgressImg(mProgressDrawable, null, mBg);
		} else if (key.equals("indeterminateimg")) {
			mIndeterminateDrawable = getResources().getDrawable(
					BitmapUtil.getImageResourceIDByImageFileName(getContext(), value));
			setIndeterminateDrawable(mIndeterminateDrawable);
		} else if (key.equalsIgnoreCase("progresscolor")) {
			// Color.parseColor throws IllegalArgumentException for a value it cannot parse.
			mProgressColor = Color.parseColor(value);
			setProgressColor(mProgressColor, mProgressBgColor);
		} else if (key.equals("max")) {
			// Integer.valueOf throws NumberFormatException for non-numeric values, here and for
			// "progress" and "secondaryprogress".
			max = Integer.valueOf(value);
			setMax(Integer.valueOf(value));
			setProgress(progress);
		} else if (key.equals("progress")) {
			progress = Integer.valueOf(value);
			setProgress(Integer.valueOf(value));
		} else if (key.equals("height")) {
			// "fill" and "wrap" leave the text size alone; a number sets it to 80% of the height,
			// so "25" passes "20.0" to getSize.
			if (!"fill".equals(value) && !"wrap".equals(value)) {
				this.height = (int) Float.parseFloat(value);
				mPaint.setTextSize(UMAttributeHelper.getSize(String
						.valueOf(this.height * 0.8)));
			}
		} else if (key.equals("secondaryprogress")) {
			setSecondaryProgress(Integer.valueOf(value));
		} else if (key.equals("background-image")) {
			String val = new String(value);
			mBg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), val);
			if (mBg > 0) {
				setBackgroundResource(mBg);
			}
		} else if (key.equals("background")) {
			// Only stored; it takes effect the next time setProgressColor runs with a progress
			// color set.
			mProgressBgColor = Color.parseColor(new String(value));
		} else if (key.equalsIgnoreCase("disabled")) {
			// Any value other than "disabled" enables the bar again.
			if ("disabled".equalsIgnoreCase(value)) {
				this.setClickable(false);
				this.setEnabled(false);
				this.isDisabled = true;
			} else {
				this.setClickable(true);
				this.setEnabled(true);
				this.isDisabled = false;
			}
		} else if (key.equalsIgnoreCase("visible")) {
			// "false" hides but keeps layout space, "gone" removes it, and anything else shows the
			// bar.
			if ("false".equalsIgnoreCase(value)) {
				this.setVisibility(INVISIBLE);
				this.isVisible = true;
			} else if ("gone".equalsIgnoreCase(value)) {
				this.setVisibility(GONE);
				this.isVisible = true;
			} else {
				this.setVisibility(VISIBLE);
				this.isVisible = false;
			}
		} else if (key.equalsIgnoreCase("display")) {
			if (value.equalsIgnoreCase("none")) {
				this.setVisibility(GONE);
				this.isDisplay = true;
			} else if (value.equalsIgnoreCase("block")) {
				// 8 is View.GONE, so "block" only undoes a GONE; a bar made INVISIBLE through
				// "visible" stays hidden. Values other than "none" and "block" do nothing.
				if (this.getVisibility() == 8) {
					this.setVisibility(VISIBLE);
					this.isDisplay = false;
				}
			}
		} else {
			// Unrecognised keys go to the helper, and the minimum height is reset to 20 pixels
			// each time.
			mControl.setProperty(key, value);
			this.setMinimumHeight(20);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {

		// Only these three keys are applied here, in this order, so "visible" is handled after
		// "display" and can override it.
		if (attributes.containsKey("disabled")) {
			this.setProperty("disabled", attributes.get("disabled"));
		}
		if (attributes.containsKey("display")) {
			this.setProperty("display", attributes.get("display"));
		}
		if (attributes.containsKey("visible")) {
			this.setProperty("visible", attributes.get("visible"));
		}
		setProgressColor(mProgressColor, mProgressBgColor);
		this.setMinimumHeight(20);
		mControl.setProperty(attributes);
	}

	/**
	 * 设置progress 颜色 *
	 */
	public void setProgressColor(int drawcolor, int bgcolor) {
		// With a color, two square-cornered shapes are built: the clipped fill in drawcolor and
		// the view background in bgcolor, which replaces any background image.
		if (drawcolor != -1) {

			mProgressColor = drawcolor;
			mProgressBgColor = bgcolor;

			// All eight radii are zero, so the corners stay square.
			float[] outerR = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			ShapeDrawable bgProcess = new ShapeDrawable(new RoundRectShape(
					outerR, null, outerR));
			bgProcess.getPaint().setColor(drawcolor);
			// ClipDrawable shows only the part of the shape matching its level, which ProgressBar
			// sets from progress / max, growing from the left.
			ClipDrawable clip = new ClipDrawable(bgProcess, Gravity.LEFT,
					ClipDrawable.HORIZONTAL);
			setProgressDrawable(clip);

			ShapeDrawable progWHistory = new ShapeDrawable(new RoundRectShape(
					outerR, null, outerR));
			progWHistory.getPaint().setColor(bgcolor);
			setBackgroundDrawable(progWHistory);

		} else if (mProgressDrawable != null) {
			setProgressDrawable(new ClipDrawable(mProgressDrawable,
					Gravity.LEFT, ClipDrawable.HORIZONTAL));
		} else {
			setProgressDrawable(getResources().getDrawable(
					android.R.drawable.progress_horizontal));
		}
		// Secondary progress is kept equal to the main progress after each drawable change.
		setSecondaryProgress(getProgress());
	}

	/**
	 * 设置进度条图片
	 * 
	 * @param progress
	 *            进度Drawable
	 * @param indeterminate
	 *            不确定模式的Drawable
	 * @param resID
	 *            ProgressBar正常显示时背景resId
	 */
	public void setProgressImg(Drawable progress, Drawable indeterminate,
			int resID) {

		// A null progress drawable leaves both the drawable and the background untouched, even
		// when resID is positive.
		if (null != progress) {
			mProgressDrawable = progress;
			ClipDrawable clip = new ClipDrawable(mProgressDrawable,
					Gravity.LEFT, ClipDrawable.HORIZONTAL);
			setProgressDrawable(clip);
			// ProgressBar正常显示时背景resId
			if (resID > 0) {
				mBg = resID;
				setBackgroundResource(resID);
			}
		}

		if (null != indeterminate) {
			mIndeterminateDrawable = indeterminate;
			setIndeterminateDrawable(indeterminate);
		}

		setSecondaryProgress(getProgress());
	}

	/**
	 * 设置进度,originval:0-maxvalue
	 * 
	 * @param progress
	 *            进度值
	 */
	public void setProgressPos(int progress) {
		// 进度不能超过最大进度
		if (progress < getMax()) {
			// Values at or above max reset to 0: with max 100, 99 is shown but 100 shows 0.
			// Negative values pass on and the superclass clamps them to 0.
			this.setProgress(progress);
		} else {
			this.setProgress(0);
		}
	}

	@Override
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("disabled")) {
			// Reports "true"/"false", not the "disabled" string that setProperty accepts.
			return this.isDisabled ? "true" : "false";
		} else if (key.equalsIgnoreCase("display")) {
			return this.isDisplay ? "none" : "block";
		} else if (key.equalsIgnoreCase("visible")) {
			return this.isVisible ? "false" : "true";
		} else if (key.equalsIgnoreCase("max")) {
			return String.valueOf(this.getMax());
		} else if (key.equalsIgnoreCase("progress")) {
			// Returns the cached field, which only setProperty("progress") updates; setProgress
			// and setProgressPos leave it as it was.
			return String.valueOf(this.progress);
		} else {
			return mControl.getProperty(key);
		}
	}

	@Override
	public IBinder getBinder(boolean isAutoCollectData) {
		return mControl.getBinder(this, UMProgressBarBinder.class,
				isAutoCollectData);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMProgressBarBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	@Override
	public String getAllProperty() {
		// No property dump is built for this control.
		return null;
	}

}
