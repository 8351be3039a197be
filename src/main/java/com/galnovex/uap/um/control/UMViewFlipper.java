package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.control.viewflipper.InnerXiaochjViewFlipper;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged flipper control: its children are the pages of an InnerXiaochjViewFlipper, which the
 * user drags or flings sideways, with a row of dots at the bottom marking the page shown. The
 * inner flipper shares this control's ThirdControl, so its onnextflipper / onpreviousflipper
 * events reach the listeners set here. viewindex picks the page shown; given before the page
 * is added (as a window description does), it takes effect when that page arrives.
 */
public class UMViewFlipper extends FrameLayout implements UMControl {
	/**
	 * Loaded once with the class and shared by the dots of every flipper.
	 */
	public static Drawable dotcurrent = BitmapUtil.getDrawableFromSrc("", "flipper_dotcurrent.png");
	public static Drawable dotothers = BitmapUtil.getDrawableFromSrc("", "flipper_dotothers.png");

	private final ThirdControl mControl = new ThirdControl(this);
	private final InnerXiaochjViewFlipper mFlipper;
	private final LinearLayout mDots;
	private final List<ImageView> mDotViews = new ArrayList<ImageView>();
	private int mIndex = 0;

	public UMViewFlipper(Context context) {
		super(context);
		mFlipper = new InnerXiaochjViewFlipper(context);
		mFlipper.setmControl(mControl);
		// The same list object is handed over, so dots added later are visible to the inner
		// flipper.
		mFlipper.setImgviewList(mDotViews);
		// super.addView is needed here, because this class's addView turns children into pages of
		// the inner flipper.
		super.addView(mFlipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		mDots.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// This margin and the dot size and margins below are raw pixels, not dp.
		lp.bottomMargin = 30;
		super.addView(mDots, lp);
	}

	/** Adds a page and its dot. */
	@Override
	public void addView(View child) {
		mFlipper.addView(child);
		ImageView dot = new ImageView(getContext());
		dot.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(8, 8);
		lp.setMargins(4, 4, 4, 4);
		mDots.addView(dot, lp);
		mDotViews.add(dot);
		// A viewindex given before its page exists takes effect when that page arrives. With
		// viewindex 2, the jump happens on the third addView.
		if (mFlipper.getChildCount() - 1 == mIndex) {
			mFlipper.setToScreen(mIndex);
		}
		markDots();
	}

	private void markDots() {
		for (int i = 0; i < mDotViews.size(); i++) {
			mDotViews.get(i).setImageDrawable(i == mFlipper.getmCurScreen() ? dotcurrent : dotothers);
		}
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("viewindex")) {
			try {
				// An index past the pages added so far is kept until addView reaches it.
				mIndex = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// A non-numeric value shows page 0, but the text as given is still stored.
				mIndex = 0;
			}
			mFlipper.setToScreen(mIndex);
			markDots();
			mControl.getAttributes().put(name, value);
			return;
		}
		// flippertype and the rest are the inner flipper's, which hands them on to mControl
		mFlipper.setProperty(name, value);
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		if (attrs.containsKey("viewindex")) {
			setProperty("viewindex", attrs.pop("viewindex"));
		}
		// viewindex is applied before flippertype. Both are popped so mControl does not set them
		// again.
		if (attrs.containsKey("flippertype")) {
			setProperty("flippertype", attrs.pop("flippertype"));
		}
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		// viewindex reads back the text as given, not the page shown after the user flips.
		return mControl.getProperty(name);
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
	public String getAllProperty() {
		return mControl.toString();
	}
}
