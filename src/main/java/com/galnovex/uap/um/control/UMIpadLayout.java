/*
 * Builds a two-pane screen in which a tree pane sits on the left at a third of the window width,
 * and a center pane on the right slides over it by changing its left margin. Touches on the right
 * pane go through a gesture detector. Drags move the pane directly, taps and flings start an
 * animated move, and releasing after a drag snaps the pane to the nearer edge. An AsyncTask moves
 * the margin in fixed steps until it reaches zero or the measured left-pane width, then records
 * whether the menu is open.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.control.ipad.UMCenterLayout;
import com.galnovex.uap.um.control.ipad.UMTreeLayout;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMIpadLayout extends RelativeLayout implements View.OnTouchListener,
		GestureDetector.OnGestureListener, UMControl {

	private LinearLayout layout_left;
	private LinearLayout layout_right;

	private boolean hasMeasured = false;
	/**
	 * MAX_WIDTH is the laid-out width of the left pane and the upper bound for the right pane's
	 * left margin; it stays zero until the first pre-draw after both panes are added.
	 */
	private int MAX_WIDTH = 0;
	private Context mContext = null;
	private RelativeLayout.LayoutParams rightParams = null;
	private GestureDetector mGestureDetector;
	private int window_width;
	private float mScrollX;
	private int left_width;
	/**
	 * These flags are static, so every instance shares them; isFinish is checked before any move
	 * starts and is false while an animated move runs.
	 */
	private static boolean isScrolling; // 是否需要监听右滑或左滑
	private static boolean isMenuOpen;
	public static boolean isFinish = true;
	private static final int SNAP_VELOCITY = 400; // Fling手势的速度阈值。此值越大，fling手势越不敏感。
	/**
	 * Pixels moved per animation step, and also the sleep in milliseconds between steps.
	 */
	private static final int SPEED = 30;

	/**
	 * Touch-down position, compared with the release position to tell a tap from a drag.
	 */
	private int tipX, tipY;

	public UMIpadLayout(Context context) {
		super(context);
		this.mContext = context;
		InitView();
	}

	void InitView() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		window_width = wm.getDefaultDisplay().getWidth();
		// A 1280-pixel-wide window gives a 426-pixel left pane.
		left_width = window_width / 3;
		rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mGestureDetector = new GestureDetector(this);
		// With long press disabled, holding a finger still does not stop later movement from being
		// reported as scrolls.
		mGestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public void addView(View controlvie) {
		if (controlvie instanceof UMTreeLayout) {
			layout_left = (LinearLayout) controlvie;
			addView(layout_left, left_width, LayoutParams.FILL_PARENT);
			for (int i = 0; i < layout_left.getChildCount(); i++) {
				View view = layout_left.getChildAt(i);
				if (view instanceof UMListViewBase) {
					list = (UMListViewBase)view;
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							JSONObject j = listitems.get(position);
							String data = j.toString();
							if (layout_right != null) {
								if(list.getCurrentRow() != position){
									Toast.makeText(mContext, "--onClick--", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					break;
				}
			}
		}
		if (controlvie instanceof UMCenterLayout) {
			layout_right = (LinearLayout) controlvie;
			layout_right.setOnTouchListener(this);
			addView(layout_right, rightParams);
		}
		// Measurement is scheduled only once both panes exist, whichever arrives first.
		if (layout_left != null && layout_right != null)
			getMAX_WIDTH();
		
	}

	private UMListViewBase list = null;
	
	/**
	 * On the first pre-draw, the right pane is widened to the full window so that a left margin
	 * shifts it instead of squeezing it. The left pane's width is then taken as the slide limit.
	 * The listener stays registered, but hasMeasured turns later passes into no-ops, and returning
	 * true lets drawing go on.
	 */
	void getMAX_WIDTH() {
		ViewTreeObserver vto = layout_right.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
					lp.width = window_width;
					layout_right.setLayoutParams(lp);
					MAX_WIDTH = layout_left.getWidth();
					hasMeasured = true;
				}
				return true;
			}
		});
	}

	private void moveToBoder() {
		if (isFinish) {
			RelativeLayout.LayoutParams marLeftparms = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
			// With MAX_WIDTH 426, a margin of 200 is at most 213, so the pane closes; a margin of
			// 300 opens it.
			if (marLeftparms.leftMargin <= MAX_WIDTH / 2) {
				new AsynMove().execute(-SPEED);
			} else {
				new AsynMove().execute(SPEED);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			// A release with no movement goes to the detector so it can report a tap. Any movement
			// snaps by position, and the release is consumed without reaching the detector.
			int x = (int)(event.getX() - tipX);
			int y = (int)(event.getY() - tipY);
			if(x < 0)
				x = 0- x;
			if(y < 0)
				y = 0- y;
			Log.d("ql--","x=" + x + "|y=" +y);
			if(x == 0 && y == 0){
				return mGestureDetector.onTouchEvent(event);
			} else {
				moveToBoder();
				return true;
			}
		} else {
			return mGestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true here is what keeps the detector tracking the rest of the gesture.
		mScrollX = 0;
		isScrolling = false;
		tipX = (int)e.getX();
		tipY = (int)e.getY();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("main ", "onShowPress...");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("main ", "onSingleTapUp...");
		// A tap closes a fully open pane and opens it from any other position.
		if (isFinish) {
			RelativeLayout.LayoutParams marLeftparms = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
			if (marLeftparms.leftMargin >= MAX_WIDTH)
				new AsynMove().execute(-SPEED);
			else
				new AsynMove().execute(SPEED);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.d("main ", "onScroll...");
		// Drags are ignored while an animated move runs.
		if (isFinish) {
			doScrolling(distanceX);

		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("main ", "onLongPress...");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// With the menu open, only a leftward fling or an active drag is handled; with it closed,
		// a rightward one. Speed beyond 400 px/s in either direction forces the toggle.
		int xRaw = (int) e2.getX();
		int curX = (int) e1.getX();

		if (isMenuOpen) {
			if (isScrolling || xRaw - curX < 0) {
				boolean f = false;
				if (velocityX > SNAP_VELOCITY) { // 向右滑动
					f = true;
				} else if (velocityX < -SNAP_VELOCITY)
					f = true;
				doCloseScroll(f);
			} else
				return false;
		} else if (isScrolling || xRaw - curX > 0) {
			boolean f = false;
			if (velocityX > SNAP_VELOCITY) { // 向右滑动
				f = true;
			} else if (velocityX < -SNAP_VELOCITY)
				f = true;
			doCloseScroll(f);
		} else
			return false;
		return false;
	}

	/**
	 * distanceX is positive when the finger moves left, so subtracting it keeps the pane under the
	 * finger: a margin of 100 with distanceX 30 becomes 70. The margin is clamped to between 0 and
	 * MAX_WIDTH, and reaching either bound clears isScrolling.
	 */
	public void doScrolling(float distanceX) {
		isScrolling = true;
		mScrollX += distanceX;
		LayoutParams mLp = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
		Log.d("scrolling...mScrollX", mScrollX + "");
		// mScrollX is the running total since onDown; only this event's distance is subtracted
		// from the margin on every scroll event.
		mLp.leftMargin -= distanceX;
		mLp.rightMargin += distanceX;
		Log.d("scrolling...leftmargin", mLp.leftMargin + "");
		if (mLp.leftMargin <= 0) {
			isScrolling = false;
			mLp.leftMargin = 0;
			mLp.rightMargin = 0;
		} else if (mLp.leftMargin >= MAX_WIDTH) {
			isScrolling = false;
			mLp.leftMargin = MAX_WIDTH;
		}
		layout_right.setLayoutParams(mLp);
		layout_left.invalidate();
	}

	public void doCloseScroll(boolean f) {
		if (isFinish) {
			Log.d("doCloseScroll...", "doCloseScroll");
			RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
			// moveAction toggles the state and action restores the current one.
			int action = -SPEED;
			int moveAction = SPEED;
			if (isMenuOpen) {
				action = SPEED;
				moveAction = -SPEED;
			}

			if (!f) {
				// Without a fast fling, the pane returns to its current state unless it has
				// crossed half the window width: a closed pane whose margin is at most width/2
				// closes, and an open pane whose margin is at least width/2 reopens.
				if ((isMenuOpen || mLp.leftMargin <= window_width / 2) && (!isMenuOpen || mLp.leftMargin >= window_width / 2)) {
					new AsynMove().execute(action);
					return;
				}

			}
			new AsynMove().execute(moveAction);

		}
	}

	/**
	 * The parameter is a signed step. The step count is the ceiling of MAX_WIDTH divided by the
	 * step size: 426/30 leaves 6, so 15 steps of 30 ms each. A MAX_WIDTH of zero gives no steps.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			isFinish = false;
			int times;

			// The remainder check rounds up so that the last partial distance is covered; clamping
			// in onProgressUpdate stops any overshoot.
			if (MAX_WIDTH % Math.abs(params[0]) == 0) // dx整除
				times = MAX_WIDTH / Math.abs(params[0]); // 移动次数
			else {
				times = MAX_WIDTH / Math.abs(params[0]) + 1; // 移动次数
			}

			for (int i = 0; i < times; i++) {

				// publishProgress hands each step to onProgressUpdate, which runs on the UI
				// thread, because only that thread may change the layout.
				publishProgress(params);
				try {
					Thread.sleep(Math.abs(params[0]));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isFinish = true;
			// The menu counts as open only if the margin fully reached MAX_WIDTH.
			LayoutParams marLeftparms = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
			if (marLeftparms.leftMargin >= MAX_WIDTH)
				isMenuOpen = true;
			else
				isMenuOpen = false;
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... dx) { //向右滑为正数，反之为负数
			LayoutParams mLp = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
			// A positive step grows the left margin up to MAX_WIDTH and shrinks the right margin
			// down to -MAX_WIDTH. A negative step only lowers the left margin toward 0.
			if (dx[0] > 0) {
				mLp.leftMargin = Math.min(mLp.leftMargin + dx[0], MAX_WIDTH);
				mLp.rightMargin = Math.max(mLp.rightMargin - dx[0], -MAX_WIDTH);
			} else
				mLp.leftMargin = Math.max(mLp.leftMargin + dx[0], 0);
			layout_right.setLayoutParams(mLp);
			layout_left.invalidate();

		}

	}

	@Override
	public void init() {

	}

	@Override
	public void setup() {
		
	}

	@Override
	public void setProperty(UMAttributeSet attributeSet) {
		
	}

	@Override
	public void setProperty(String name, String value) {
		// show_status sets the starting margin on rightParams, the params object given to the
		// right pane in addView. "auto" expands only on windows wider than 1024 pixels. Values
		// that match nothing leave the margin as it is, and all other property names go to
		// mControl.
		if (name.equalsIgnoreCase("show_status")) {
			if (value.equalsIgnoreCase("auto")) {
				if(window_width > 1024)
					rightParams.leftMargin = left_width;
				else
					rightParams.leftMargin = 0;
			}
			if (value.equalsIgnoreCase("fold")) {
				rightParams.leftMargin = 0;
			}
			if (value.equalsIgnoreCase("expansion")) {
				rightParams.leftMargin = left_width;
			}
		}
		else{
			mControl.setProperty(name, value);
		}
	}
	
	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public String getProperty(String name) {
		return null;
	}

	protected ThirdControl mControl = new ThirdControl(this);

	public void setEvent(String name, OnEventListener event) {
		
	}
	private ArrayList<JSONObject> listitems = new ArrayList<JSONObject>();

	public void setData(String data) {
		try {
			// The input must be an object whose "data" key is an array of objects. A JSONException
			// before clear() leaves the previous items in place.
			JSONObject jsonItem = new JSONObject(data);
			JSONArray jsonArray = (JSONArray) jsonItem.get("data");
			listitems.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = (JSONObject) jsonArray.get(i);
				listitems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
