/*
 * Implements an on/off slider as a RelativeLayout whose background drawable shows the state and
 * whose ImageView knob moves by its left margin. Sizes are read and the knob is added on the first
 * onDraw, because only then is the height known. Dragging moves the knob and flips the state as it
 * crosses a midpoint threshold, and release snaps it to one end through On or Off. The value
 * property maps to that state in both directions, while other settings go to the ThirdControl.
 */
package com.galnovex.uap.um.control.xswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMImageSwitch extends RelativeLayout implements
		UMThirdControl, UMEventListener {
	protected ThirdControl mControl ;
	private ImageView mButton = null;
	private Drawable defaultDraw = null;
	private Drawable onDraw = null;
	private Drawable bgOffDraw = null;
	private Drawable bgOnDraw = null;
	private Drawable moveDraw = null;
	/**
	 * -100 marks that the size has not been read yet; onDraw replaces it on its first call.
	 */
	int mHeight = -100;
	int mWidth = 0;
	int slideHeight = 0;
	int slideWidth = 0;
	int imageOffset = 1;
	/**
	 * Set to half the knob height after the first draw; touch x minus this becomes the knob's left
	 * margin, so the knob's centre follows the finger.
	 */
	int offset = -100;
	private boolean isMove = false;
	private boolean mIsOn = false;

	public UMImageSwitch(Context context) {
		this(context, null);
	}

	public UMImageSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UMImageSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mControl = new ThirdControl(this);
		setPadding(0, 0, 0, 0);
		mButton = new ImageView(context);
		setDefaultImage(BitmapUtil.getDrawableFromSrc("", "swbutton.png"));
		setOnImage(BitmapUtil.getDrawableFromSrc("", "swbutton.png"));
		setBgOffDraw(BitmapUtil.getDrawableFromSrc("", "swbgoff.png"));
		setBgOnDraw(BitmapUtil.getDrawableFromSrc("", "swbgon.png"));
		setMoveImage(BitmapUtil.getDrawableFromSrc("", "swmovebtn.png"));
	}


	public void setDefaultImage(Drawable draw) {
		defaultDraw = draw;
		mButton.setImageDrawable(draw);
	}


	public void setOnImage(Drawable draw) {
		onDraw = draw;
	}


	public void setBgOffDraw(Drawable draw) {
		bgOffDraw = draw;
		setBackgroundDrawable(bgOffDraw);
	}

	public void setBgOnDraw(Drawable draw) {
		bgOnDraw = draw;
	}


	public void setMoveImage(Drawable draw) {
		moveDraw = draw;
	}
	


	@Override
	protected void onDraw(Canvas canvas) {

		// getHeight is 0 before layout, so sizing waits for the first draw, and the knob is added
		// only once.
		if (mHeight == -100) {
			mHeight = getHeight();
			mWidth = getWidth();

			// imageWidth == imageHeight
			slideHeight = mHeight - 2 * imageOffset;
			// A height of 40 gives slideHeight 38 and slideWidth about 47.
			slideWidth = (int) (slideHeight * 1.236842105263158);// slideHeight*47/38;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					slideHeight, slideHeight);
			params.topMargin = imageOffset;
			mButton.setLayoutParams(params);
			mButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mButton);
			if (mIsOn) {
				On();
			} else {
				Off();
			}
			// start position
			offset = slideHeight / 2;
		}
	}



	// true when the switch is on
	public boolean isOn() {
		return mIsOn;
	}

	public boolean onTouchEvent(MotionEvent event) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (mButton
				.getLayoutParams());
		int x = (int) event.getX() - offset;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			isMove = false;
			// With width 64 and height 40 the threshold is 12, and offset is 19; a release at
			// event x 40 gives x 21, which is past 12, so the switch turns on.
			if (x > mWidth / 2 - mHeight / 2) {
				On();
			} else {
				Off();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_MOVE:
			// Clamping keeps the knob inside the switch's width.
			if (x > (mWidth - params.width))
				x = mWidth - params.width;
			if (x < 0)
				x = 0;
			// The first move of a drag swaps in the wider move image with fresh params; later
			// moves reuse them through getLayoutParams.
			if (!isMove) {
				isMove = true;
				params = new RelativeLayout.LayoutParams(slideWidth, slideHeight);
				params.topMargin = imageOffset;
				mButton.setLayoutParams(params);
				mButton.setImageDrawable(moveDraw);
			}
			// Crossing the threshold flips the state and background during the drag; the switch
			// turns on only when an on image is set.
			if (x > mWidth / 2 - mHeight / 2 && onDraw != null) {
				if (!mIsOn) {
					mIsOn = true;
					setBackgroundDrawable(bgOnDraw);
					Log.w("UMImageSwitch", "on");
				}
			} else {
				if (mIsOn) {
					mIsOn = false;
					setBackgroundDrawable(bgOffDraw);
					Log.w("UMImageSwitch", "off");
				}
			}
			params.leftMargin = x;
			mButton.requestLayout();
			break;
		}
		return true;
	}

	/**
	 * set button status to on
	 */
	public void On() {
		mIsOn = true;
		setBackgroundDrawable(bgOnDraw);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				slideHeight, slideHeight);
		params.topMargin = imageOffset;
		mButton.setLayoutParams(params);

		// The button keeps this same params object, so setting the margin after setLayoutParams
		// still applies; width 64 and slideHeight 38 give 26.
		params.leftMargin = mWidth - slideHeight;

		if (onDraw == null)
			mButton.setImageDrawable(defaultDraw);
		else
			mButton.setImageDrawable(onDraw);
		mButton.requestLayout();
	}

	/**
	 * set button status to off
	 */
	public void Off() {
		mIsOn = false;
		setBackgroundDrawable(bgOffDraw);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				slideHeight, slideHeight);
		params.topMargin = imageOffset;
		mButton.setLayoutParams(params);
		params.leftMargin = 0;
		mButton.setImageDrawable(defaultDraw);
		mButton.requestLayout();
	}

	@Override
	public void setProperty(String key, String value) {
		// Any value other than on or true, ignoring case, turns the switch off, so "yes" means
		// off; the result is mirrored into the attributes as on or off, and other keys are
		// ignored.
		if (key.toLowerCase().equals("value")) {
			if (value.equalsIgnoreCase("on")||value.equalsIgnoreCase("true")) {
				On();
				mControl.getAttributes().add("value", "on");
			} else {
				Off();
				mControl.getAttributes().add("value", "off");
			}
		}

	}

	@Override
	public void setProperty(UMAttributeSet properties) {
		// The size is fixed at 40 by 64 whatever the supplied set holds, and only its value key is
		// read.
		UMAttributeSet wh = new UMAttributeSet();
		wh.add("height", "40");
		wh.add("width", "64");
		this.mControl.setProperty(wh);
		if (properties.containsKey("value")) {
			setProperty("value", properties.get("value"));
		}

	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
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
	public String getProperty(String key) {
		// Reads the live state, so a change made by dragging shows up even though touch handling
		// never updates the attributes.
		if (key.equalsIgnoreCase("value")) {
			if (isOn()) {
				return "on";
			}
			return "off";
		}

		return mControl.getProperty(key);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
