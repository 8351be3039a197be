/*
 * A ViewPager that advances itself by posting mScroll on a main-thread Handler every mInterval ms
 * while mAutoScroll is set. Each run calls scrollOnce, which moves one page forward, or wraps to
 * the first page when cycling. Auto scroll stops when there is no page to move to. A touch down
 * pauses it and sets mPausedByTouch so the matching up or cancel resumes it. Detaching cancels the
 * pending post, and attaching posts again if auto scroll is still on.
 */
package com.galnovex.uap.um.control.imageflipper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.galnovex.uap.um.control.UMImageFlipper;

/**
 * 轮播图（UMImageFlipper）的翻页容器：startAutoScroll 后每隔 interval 毫秒翻到下一页；
 * 到最后一页时 cycle 为 true 回到第一页，否则停止。手指按住时暂停，松开后继续。
 */
public class AutoScrollViewPager extends ViewPager {
	private static final long DEFAULT_INTERVAL = 1500;

	private final UMImageFlipper mFlipper;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mInterval = DEFAULT_INTERVAL;
	private boolean mCycle = true;
	private boolean mAutoScroll = false;
	private boolean mPausedByTouch = false;

	private final Runnable mScroll = new Runnable() {
		@Override
		public void run() {
			// Guards against a post that runs after auto scroll was turned off.
			if (!mAutoScroll) {
				return;
			}
			if (scrollOnce()) {
				mHandler.postDelayed(this, mInterval);
			} else {
				mAutoScroll = false;
			}
		}
	};

	public AutoScrollViewPager(Context context, UMImageFlipper flipper) {
		super(context);
		mFlipper = flipper;
	}

	public void setInterval(long interval) {
		// A non-positive interval falls back to 1500 ms.
		mInterval = interval > 0 ? interval : DEFAULT_INTERVAL;
	}

	/** 最后一页之后是否回到第一页 */
	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first means repeated starts leave only one pending run.
		mHandler.removeCallbacks(mScroll);
		mHandler.postDelayed(mScroll, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScroll);
	}

	/** 翻到下一页；没有下一页可翻时返回 false */
	private boolean scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return false;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			if (!mCycle) {
				return false;
			}
			next = 0;
		}
		// Forward moves animate; the wrap back to page 0 jumps without animation.
		setCurrentItem(next, next != 0);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// 横向滑动留给轮播图，不让外层的滚动容器拦截
			ViewParent parent = mFlipper.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (mAutoScroll) {
				mPausedByTouch = true;
				// stopAutoScroll clears mAutoScroll, so mPausedByTouch is what remembers to resume
				// on release.
				stopAutoScroll();
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPausedByTouch) {
			mPausedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the pending post is dropped. mAutoScroll is kept so onAttachedToWindow can restart
		// it.
		mHandler.removeCallbacks(mScroll);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			startAutoScroll();
		}
	}
}
