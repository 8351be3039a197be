/*
 * A vertical ScrollView whose snapping and touch reports go to an onLongScrollListener. setHeight
 * records three stacked section heights (top, middle, bottom). autoRelocate is called repeatedly
 * and steps the scroll offset one pixel per call toward a section boundary, while onTouchEvent
 * reports taps, location changes and long scrolls. The isReady flag is shared by autoRelocate and
 * onTouchEvent so that each completion or edge event fires once, and setReady must be called to
 * re-arm it. Delayed long-scroll callbacks travel from a worker thread through a Handler, so the
 * listener runs on the thread that created the view.
 */
package com.galnovex.uap.um.control.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.galnovex.uap.um.log.Log;

public class ControllableScrollView extends ScrollView {

	private boolean enableScroll;
	private int startY, top, middle, bottom, height, lastY;
	private int year, month;
	private float startRawY;
	private boolean isListenerSet = false, isReady = true;
	private onLongScrollListener mListener;
	private Handler handler;
	private Context context;
	
	public ControllableScrollView(Context context, AttributeSet attrs
            ) {
		super(context, attrs);
		this.context = context;
		this.setVerticalScrollBarEnabled(false);
		// Message 0 reports a long scroll with true and message 1 with false; both are sent by the
		// delayed threads in autoRelocate.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
					case 0:
						mListener.onLongScroll(true);
						break;
					case 1:
						mListener.onLongScroll(false);
						break;
				}
			}
			
		};
	}

	public void setScrollMode(boolean flag) {
		enableScroll = flag;
	}

	public void setOnLongScrollListener(onLongScrollListener listener) {
		mListener = listener;
		isListenerSet = true;
	}

	public void setHeight(int top, int middle, int bottom) {
		this.top = top;
		this.middle = middle;
		this.bottom = bottom;
		// onTouchEvent uses height - bottom as the offset where the bottom section begins.
		height = top + middle + bottom;
	}

	/**
	 * With keepScroll the current offset is shifted down by the top section's height; otherwise
	 * the view jumps to the start of the middle section.
	 */
	public void reLocate(boolean keepScroll) {
		if (keepScroll)
		{
			this.scrollTo(0, this.getScrollY() + top);
		}
		else
			this.scrollTo(0, top);
	}

	public void scrollTo(int y) {
		this.scrollTo(0, y);
	}

	/**
	 * Moves at most one pixel per call, so callers must keep calling until a completion callback
	 * fires. Example with top 100 and middle 200: offset 30 is under 50 and steps toward 0; offset
	 * 120 is under 200 and steps toward 100; offset 250 steps down until it stops changing; 300 or
	 * more counts as the bottom.
	 */
	public void autoRelocate() {
		int x = this.getScrollY();
		if (x < top / 2) {
			if (x > 0)
				this.scrollTo(0, x - 1);
			else {
				if (isReady) {
					isReady = false;
					// About 20 ms after this, message 0 reports a long scroll with true.
					mListener.onAutoLocationCompleted(top, 1);
					new Thread(new Runnable()
					{

						public void run() {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ControllableScrollView.this.handler.sendEmptyMessage(0);
						}
						
					}).start();
				}
			}
		} else if (x >= top / 2 && x < top + middle / 2) {
			if (x > top)
				this.scrollTo(0, x - 1);
			else if (x < top)
				this.scrollTo(0, x + 1);
			else {
				this.scrollTo(0, top);
				mListener.onAutoLocationCompleted(middle, 2);
			}
		} else if (x < top + middle) {
			// lastY detects when scrollTo no longer moves the view at the end of the content, and
			// that is treated as reaching the bottom section.
			if (lastY != x) {
				this.scrollTo(0, x + 1);
				lastY = x;
			} else {
				if (isReady) {
					isReady = false;
					mListener.onAutoLocationCompleted(bottom, 3);
					mListener.onLongScroll(false);
				}
			}
		} else {
			if (isReady) {
				isReady = false;
				mListener.onAutoLocationCompleted(bottom, 3);
				new Thread(new Runnable()
				{

					public void run() {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ControllableScrollView.this.handler.sendEmptyMessage(1);
					}
					
				}).start();
			}
		}

	}

	public void setReady() {
		isReady = true;
	}

	/**
	 * Every fling velocity is replaced by 0, so the view does not keep scrolling after the finger
	 * lifts.
	 */
	public void fling(int velocityY) {
		super.fling(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d("XX", ev.getAction() + ";" + enableScroll + isListenerSet + (startY != getScrollY()));
		if (enableScroll) {
			if (isListenerSet) {
				int action = ev.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					startY = this.getScrollY();
					startRawY = ev.getRawY();
					return super.onTouchEvent(ev);
				} else if (action == MotionEvent.ACTION_UP) {
					if (startY != this.getScrollY())
						mListener.onLocationChanged();
					// A scroll of under 10 pixels between down and up counts as a tap at the
					// event's view coordinates.
					if(Math.abs(startY - this.getScrollY())<10)
					{
						mListener.onAreaClick((int)ev.getX(), (int)ev.getY());
					}
					return super.onTouchEvent(ev);
				}
				int y = this.getScrollY();
				float rawY = ev.getRawY();
				// While the finger is within 30 raw pixels of where it went down, the move is
				// consumed without scrolling, and at offset 0 one long scroll with true is
				// reported.
				if (Math.abs(startRawY - rawY) < 30) {
					if (y >= height - bottom) {
						if (isReady) {
							isReady = false;
						}
					} else if (y == 0) {
						if (isReady) {
							isReady = false;
							mListener.onLongScroll(true);
						}
					}
					return true;
				} else {
					return super.onTouchEvent(ev);
				}
			} else
				return super.onTouchEvent(ev);
		} else {
			// With scrolling disabled, each up event is reported as a tap, and false leaves the
			// event unconsumed.
			if(ev.getAction() == MotionEvent.ACTION_UP)
			{
				mListener.onAreaClick((int)ev.getX(), (int)ev.getY());
			}
			return false;
		}
	}

	/**
	 * Never intercepts, so child views get touches first.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
