/*
 * Provides a horizontally paged container in which each child is one page as wide as the view. In
 * the default mode a finger drag scrolls the content, and on release a 300 ms Scroller animation,
 * advanced by computeScroll on each redraw, settles on a page. In dynamic mode a drag never
 * scrolls; horizontal swipes only raise the next or previous event through the ThirdControl.
 * snapToScreen also switches indicator dots in an ImageView list that is set from outside.
 * onInterceptTouchEvent takes a gesture from the children once its horizontal travel passes the
 * touch slop. The UMControl methods forward to the ThirdControl, except for viewindex and
 * flippertype, which are handled here.
 */
package com.galnovex.uap.um.control.viewflipper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.control.UMViewFlipper;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.List;

public class InnerXiaochjViewFlipper extends LinearLayout implements UMControl{
	protected ThirdControl mControl ;
	public static final String NEXT_FLIPPER = "onnextflipper";
	public static final String PREVIOUS_FLIPPER = "onpreviousflipper";
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mDefaultScreen = 0;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int SNAP_VELOCITY = 30;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Chooses between paging by drag (stative, the default) and only raising next or previous
	 * events on a swipe (dynamic); it is set through the flippertype property.
	 */
	public state flipperStyle = state.stative;
	public enum state{
		stative,dynamic
	}
	/**
	 * In dynamic mode each flag lets one NEXT_FLIPPER or PREVIOUS_FLIPPER event fire per gesture;
	 * ACTION_UP sets both back to true.
	 */
	boolean eventNextListener = true;
	boolean eventPreListener = true;
	/**
	 * X where the current gesture started; on ACTION_UP the release point must be more than 70
	 * pixels from it before a fling changes the page.
	 */
	private float firstX;
	/**
	 * Indicator dots whose index matches the child index; snapToScreen reads an entry for every
	 * child.
	 */
	private List<ImageView> imgviewList;

	public InnerXiaochjViewFlipper(Context context) {
		super(context);
		mControl = new ThirdControl(this);
		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		super.onLayout(arg0, arg1, arg2, arg3, arg4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page aligned after each measure, so a width change still shows the
		// same page; page 2 at width 480 scrolls to 960.
		scrollTo(mCurScreen * width, 0);
	}

	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds the scroll position to the nearest page: at width 480, scrollX 700 gives
		// (700+240)/480 = 1, and scrollX 730 gives 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to a valid page: with three children, 5 becomes 2 and -1 becomes 0.
		whichScreen = Math.min(whichScreen, getChildCount() - 1);
		whichScreen = Math.max(0, whichScreen);
		// When the view already sits at the target offset, nothing changes, neither the current
		// page nor the dots.
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			// The Scroller only computes positions over 300 ms; computeScroll applies them on each
			// redraw.
			mScroller.startScroll(getScrollX(), 0, delta, 0, 300);
			mCurScreen = whichScreen;
			// Every dot is reset, then the target's dot is highlighted, so imgviewList needs at
			// least as many entries as there are children.
			for(int i = 0;i<this.getChildCount();i++){
				this.imgviewList.get(i).setImageDrawable(UMViewFlipper.dotothers);
			}
			imgviewList.get(whichScreen).setImageDrawable(UMViewFlipper.dotcurrent);
			invalidate();
		}
	}
	
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		// Jumps at once, with no animation, and leaves the dots as they are.
		scrollTo(whichScreen * getWidth(), 0);
	}
	
	@Override
	public void computeScroll() {
		// True while an animation runs; postInvalidate schedules another frame that calls back
		// here until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {

		// The tracker is created lazily per gesture and released on ACTION_UP.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.d("viewfliper", "stop animation");
			mScroller.abortAnimation();
			mLastMotionX = x;
			firstX = x;
			mLastMotionY = y;
			Log.d("viewfliper", "downed"+x+":"+y);
			break;
		case MotionEvent.ACTION_MOVE:
			// firstX still holds the marker set on ACTION_UP, so no DOWN reached this method for
			// this gesture, as when onInterceptTouchEvent took over a gesture that a child
			// received first; the current point becomes the start.
			if (firstX == -1027.0f) {
				Log.d("viewfliper", "stop animation");
				mScroller.abortAnimation();
				mLastMotionX = x;
				firstX = x;
				mLastMotionY = y;
			}
			// Deltas are positive when the finger moves left or up, and a positive scrollBy moves
			// the content toward the next page.
			int deltaX = (int) (mLastMotionX - x);
			int deltaY = (int) (mLastMotionY - y);
			Log.d("viewfliper", "xx="+deltaX+":"+deltaY);
			mLastMotionX = x;
			if (flipperStyle != state.dynamic) {
				// In stative mode, a horizontal scroll is applied only when the vertical delta is
				// under 50 pixels.
				if (Math.abs(deltaY) < 50) {
					Log.d("viewfliper", "scrollby");
					scrollBy(deltaX, 0);
				}
			}else if(flipperStyle == state.dynamic){
				Log.d("viewfliper", "dynamic");
				// A single move step of more than 30 pixels to the left, with vertical drift under
				// 50, counts as next; the same step to the right counts as previous.
				if(deltaX > 30 && Math.abs(deltaY) < 50){
					if (eventNextListener) {
						mControl.onEvent(NEXT_FLIPPER, this, null);
						eventNextListener = false;
					}
				}else if (deltaX < -30 && Math.abs(deltaY) < 50) {
					if (eventPreListener) {
						mControl.onEvent(PREVIOUS_FLIPPER, this, null);
						eventPreListener = false;
					}								
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			eventNextListener = true;
			eventPreListener = true;
			final VelocityTracker velocityTracker = mVelocityTracker;
			final float lastMotionX = mLastMotionX;
			// Velocity is in pixels per second; a positive value means the finger moves right,
			// which selects the previous page.
			velocityTracker.computeCurrentVelocity(1000);
			int xxx = (int) velocityTracker.getXVelocity();
			int dx = (int) (x - firstX);
			// A page changes only when the speed exceeds 30 px/s, the travel exceeds 70 px and a
			// neighbouring page exists; a fast 100 px swipe right on page 1 goes to page 0 and
			// raises PREVIOUS_FLIPPER. Dynamic mode always takes the last branch.
			if (flipperStyle != state.dynamic && xxx > SNAP_VELOCITY && mCurScreen > 0 && Math.abs(dx) > 70) {
				snapToScreen(mCurScreen - 1);
				mControl.onEvent(PREVIOUS_FLIPPER, this, null);
			} else if (flipperStyle != state.dynamic && xxx < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1 && Math.abs(dx) > 70) {				
				snapToScreen(mCurScreen + 1);
				mControl.onEvent(NEXT_FLIPPER, this, null);
			} else {
				snapToDestination();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			// marks that no down position is known yet
			firstX = -1027.0f;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a horizontal drag has been claimed, the remaining moves are intercepted without
		// being checked again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A DOWN during a running snap animation is intercepted at once, so the user can catch
			// the moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel from the down position beyond the system touch slop makes
			// this view take the gesture away from its children.
			final int yDiff = (int) Math.abs(mLastMotionX - x);
			if (yDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}
	
	////////////////////////////////////////////////////////////////////////
	///////// Control
	public ThirdControl getmControl() {
		return mControl;
	}

	public void setmControl(ThirdControl mControl) {
		this.mControl = mControl;
	}

	// /////////////////////////////////////////////////////////
	// //////// UMControl
	@Override
	public void setProperty(String key, String value) {
		// A non-numeric value falls back to page 0, and "7" with three pages clamps to page 2; the
		// early return keeps this key from reaching the ThirdControl.
		if (key.equalsIgnoreCase("viewindex")) { 
			int item;
			try {
				item = Integer.parseInt(value);
				setToScreen(item);
			} catch (Exception e) {
				setToScreen(0);
			}
			return;
		} else if (key.equalsIgnoreCase("flippertype")) {
			// Values are compared ignoring case, and any other value leaves the style unchanged;
			// the key is still forwarded below.
			if (value.equalsIgnoreCase("stative")) {
				flipperStyle = state.stative;
			} else if(value.equalsIgnoreCase("dynamic")) {
				flipperStyle = state.dynamic;
			}
		}
		mControl.setProperty(key, value);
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
		return mControl.getProperty(key);
	}

	@Override
	public void setProperty(UMAttributeSet properties) {
		mControl.setProperty(properties);
	}

	public int getmCurScreen() {
		return mCurScreen;
	}

	public void setImgviewList(List<ImageView> imgviewList) {
		this.imgviewList = imgviewList;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
