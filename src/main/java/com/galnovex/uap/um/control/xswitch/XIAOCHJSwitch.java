/*
 * Implements an on/off switch as a HorizontalScrollView holding one image, where scroll offset 0
 * means on and 135 means off. The touch handler records where the first move happens and decides
 * on release whether the gesture was a tap or a swipe, then calls On or Off. These post a scroll
 * to a Handler and show a toast. Settings go to the ThirdControl, except text and value, which are
 * kept here.
 */
package com.galnovex.uap.um.control.xswitch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class XIAOCHJSwitch extends HorizontalScrollView implements UMControl {

	private int x;
	private int y = getTop();
	private boolean isOn = true;
	private Handler mHandler = new Handler();
	/**
	 * -1999 marks that no move has been seen in this gesture; the first ACTION_MOVE stores its x
	 * here.
	 */
	private float start = -1999.0f;
	private Runnable HandlerToLeft = new Runnable() {
		@Override
		public void run() {
			scrollTo(0, y);
		}
	};
	private Runnable HandlerToRight = new Runnable() {
		@Override
		public void run() {
			// 135 is the off position, and the tap test on ACTION_UP compares against the same
			// number.
			scrollTo(135, y);

		}
	};
	private String text;

	ThirdControl mControl = null;

	public XIAOCHJSwitch(Context context) {
		super(context);
		initSwitch();
	}

	public XIAOCHJSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSwitch();
	}

	public XIAOCHJSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSwitch();
	}

	public void initSwitch() {
		// The constructor fixes the layout size at 75 by 40 pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(75, 40);
		this.setLayoutParams(layoutParams);
		Drawable bgimg = BitmapUtil.getDrawableFromSrc("",
				"um_switchbutton_bg.png");
		Drawable bgimg2 = BitmapUtil.getDrawableFromSrc("",
				"um_switchbutton_fr.png");
		this.setBackgroundDrawable(bgimg);
		this.setHorizontalScrollBarEnabled(false);

		ImageView iv = new ImageView(getContext());
		iv.setBackgroundDrawable(bgimg2);
		addView(iv);
		mControl = new ThirdControl(this);
	}

	public int getSwitchX() {
		return this.getLeft();
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getSwitchY() {
		return this.getTop();
	}

	public void setY(int y) {
		this.y = y;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			int scrollX = this.computeHorizontalScrollOffset();
			Log.v("UMSwitch_UP", scrollX + ":" + start + ":" + ev.getX());
			// A scroll under 35 from the current state's end (0 on, 135 off) is treated as a tap
			// and re-applies the current state.
			if (Math.abs(scrollX - (isOn() ? 0 : 135)) < 35) {
				if (isOn()) {
					On();
				} else {
					Off();
				}
			}else {
				float endX = ev.getX();
				// A finger that moved left, such as from 50 to 20, turns the switch off and
				// scrolls to 135.
				if (start > endX) {
					Off();
				} else {
					On();
				}
			}
			start = -1999.0f;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.v("UMSwitch_MOVE", " + lastX + :" + start + ":" + ev.getX());
			if (start == -1999.0f) {
				start = ev.getX();
			}
			break;
		default:
			break;
		}

		// The superclass still scrolls the content while the finger drags.
		return super.onTouchEvent(ev);
	}

	public boolean isOn() {
		return isOn;
	}

	public void On() {
		isOn = true;
		// The scroll is posted, so it runs after the current event, including the superclass
		// handling of the UP, has finished, and its position is the one that stays.
		mHandler.post(HandlerToLeft);
		Toast.makeText(this.getContext(), "on", Toast.LENGTH_SHORT).show();
	}

	public void Off() {
		isOn = false;
		mHandler.post(HandlerToRight);
		Toast.makeText(this.getContext(), "off", Toast.LENGTH_SHORT).show();
	}

	// ////////////////////////////UMControl////////////////////
	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String key, String value) {
		// Keys are case-sensitive here; value accepts on or off ignoring case and ignores anything
		// else, and neither text nor value is forwarded to the ThirdControl.
		if (key.equals("text")) {
			text = value;
		} else if (key.equals("value")) {
			if (value.equalsIgnoreCase("on")) {
				On();
			} else if (value.equalsIgnoreCase("off")) {
				Off();
			}
		} else {
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet properties) {
		mControl.setProperty(properties);
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public String getProperty(String key) {
		// Reads the attributes directly, where a value set through setProperty is not stored.
		return mControl.getAttributes().get(key);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
