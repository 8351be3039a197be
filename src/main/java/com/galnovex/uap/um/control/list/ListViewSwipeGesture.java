/*
 * Records the down point and its row, then decides at the up whether the gesture was a horizontal
 * swipe. mOpened holds the rows translated open, so resetlist can close them. Down events and
 * unmatched ups return false, so the list still scrolls and clicks normally.
 */
package com.galnovex.uap.um.control.list;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;

/**
 * UMListViewBase的行滑动手势：按下时把该行设为列表的当前行；列表允许行删除（linedelshow）时，
 * 向右横滑一行把行内容移开，露出UMListViewBase放在行左侧的删除按钮（BUTTONVIEW）；
 * resetlist()把移开的行全部复位。创建时即接到列表的触摸事件上。
 */
public class ListViewSwipeGesture implements View.OnTouchListener {
	private final UMListViewBase mList;
	private final int mSlop;
	/**
	 * A row closed by a left swipe stays in this list until resetlist clears it.
	 */
	private final ArrayList<View> mOpened = new ArrayList<View>();
	private float mDownX;
	private float mDownY;
	private View mRow;

	public ListViewSwipeGesture(UMListViewBase list, Context context, ThirdControl control) {
		mList = list;
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		list.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mRow = null;
			int position = mList.pointToPosition((int) mDownX, (int) mDownY);
			if (position != AdapterView.INVALID_POSITION) {
				// pointToPosition gives an adapter position, while getChildAt takes a visible
				// child index, hence the subtraction of the first visible position.
				mRow = mList.getChildAt(position - mList.getFirstVisiblePosition());
				// Header views are not data rows; a touch on one sets no current row.
				int row = position - mList.getHeaderViewsCount();
				if (row >= 0) {
					mList.setCurrentRow(row);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// The swipe must exceed twice the touch slop and be more than twice as wide as it is
			// tall. With slop 8, a move of dx 40 and dy 15 passes, since 40 > 16 and 40 > 30.
			if (mList.isLinedelshow() && mRow != null && Math.abs(dx) > mSlop * 2
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) * 2) {
				// 右滑打开，左滑关闭
				swipe(mRow, dx > 0);
				mRow = null;
				// Consuming the up keeps the list from treating the swipe as a click on the row.
				return true;
			}
			break;
		}
		return false;
	}

	/** 复位所有滑开的行 */
	public void resetlist() {
		for (View row : mOpened) {
			swipe(row, false);
		}
		mOpened.clear();
	}

	private void swipe(View row, boolean open) {
		View button = row.findViewById(UMListViewBase.BUTTONVIEW);
		// Expects the delete button at child 0 and the content at child 1; the button's layout
		// params must be margin params for the cast below.
		if (button == null || !(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
			return;
		}
		// 行内容是删除按钮之后的那个子视图
		View content = ((ViewGroup) row).getChildAt(1);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		// Shifts by the button's full footprint: a 60 px button with 5 px margins on both sides
		// moves the content 70 px.
		content.setTranslationX(open ? button.getWidth() + lp.leftMargin + lp.rightMargin : 0);
		if (open && !mOpened.contains(row)) {
			mOpened.add(row);
		}
	}
}
