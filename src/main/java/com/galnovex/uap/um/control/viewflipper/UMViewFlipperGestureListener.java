package com.galnovex.uap.um.control.viewflipper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a sideways fling into a page change: a fling to the left asks the listener for the next
 * page, one to the right for the previous page. Only flings that travel more than 60 px across
 * and less than 50 px up or down count, as in the other flippers.
 */
public class UMViewFlipperGestureListener implements GestureDetector.OnGestureListener {
	private static final int MIN_DISTANCE = 60;
	private static final int MAX_OFF_PATH = 50;

	/** What a flipper does on a fling. */
	public interface OnFlingListener {
		void flingToNext();

		void flingToPrevious();
	}

	/** Makes the pages of a flipper that builds them on demand. */
	public interface OnViewFlipperListener {
		View getNextView(Context context);

		View getPreviousView(Context context);

		/** The page showing record number. */
		View createView(Context context, int number);

		void addFlipperView(OnViewFlipperListener flipperListener);
	}

	private OnFlingListener mOnFlingListener;

	public void setOnFlingListener(OnFlingListener listener) {
		mOnFlingListener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The off-path check decides first: a fling of 50 px or more up or down never turns a
		// page, however far it goes across. A null e1 or no listener also declines.
		if (mOnFlingListener == null || e1 == null || Math.abs(e1.getY() - e2.getY()) >= MAX_OFF_PATH)
			return false;
		// dx is positive when the finger moved left. For example, x=300 to x=220 gives dx=80,
		// which is over 60, so the next page.
		float dx = e1.getX() - e2.getX();
		// A move of exactly 60 px does not count, in either direction.
		if (dx > MIN_DISTANCE) {
			mOnFlingListener.flingToNext();
			return true;
		} else if (-dx > MIN_DISTANCE) {
			mOnFlingListener.flingToPrevious();
			return true;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
