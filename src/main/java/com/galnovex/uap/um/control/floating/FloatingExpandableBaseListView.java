/*
 * After the list draws its rows, dispatchDraw finds the group of the first visible row. It binds
 * that group's header into a reused view, lays it out at the list's width and paints it over the
 * top. The header is shifted up when the next group's header would overlap it. The group and its
 * top are kept in mFloatingGroup and mFloatingTop, which dispatchTouchEvent uses to capture
 * touches on the painted header and turn a tap into performItemClick for that group. The adapter
 * must be set through the typed setAdapter for a header to float.
 */
package com.galnovex.uap.um.control.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

/**
 * 分组头浮动的 ExpandableListView：滚动时把第一个可见行所属组的组头画在列表顶部，
 * 下一个组头到达时把它向上推走；每次绘制浮动组头时通知 OnScrollFloatingGroupListener。
 * 点一下浮动组头就是点该组的组头。
 */
public class FloatingExpandableBaseListView extends ExpandableListView {

	public interface OnScrollFloatingGroupListener {
		/**
		 * @param view 浮动的组头视图
		 * @param type 第一个可见行的类型（PACKED_POSITION_TYPE_GROUP 或 _CHILD）
		 * @param distanceToTop 浮动组头顶边到列表顶部的距离（被下一组头推走时为负）
		 */
		void onScrollFloatingGroupListener(View view, int type, int distanceToTop);
	}

	private FloatingExpBaseListAdapter mAdapter;
	private OnScrollFloatingGroupListener mFloatingListener;
	private View mFloatingView;
	/**
	 * -1 when no header is floating. It is reset at the start of every dispatchDraw.
	 */
	private int mFloatingGroup = -1;
	private int mFloatingTop;
	/** 按在浮动组头上的位置，没有按在上面时为负 */
	private float mDownX = -1, mDownY = -1;

	public FloatingExpandableBaseListView(Context context) {
		super(context);
	}

	public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
		mFloatingListener = listener;
	}

	public void setAdapter(FloatingExpBaseListAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The hit test uses the header as it was last drawn. mFloatingGroup >= 0 only after
		// mFloatingView has been built.
		boolean onFloating = mFloatingGroup >= 0 && ev.getY() >= mFloatingTop
				&& ev.getY() < mFloatingTop + mFloatingView.getHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!onFloating) {
				mDownY = -1;
				break;
			}
			// A down on the header is consumed, so the list underneath never sees this gesture.
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0) {
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				// A tap counts only if the finger lifts on the header within touch slop of the
				// down point. A longer move is swallowed without a click.
				if (onFloating && Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
					// The header's flat position and the group id are passed, so the list's normal
					// group-click handling runs for that group.
					performItemClick(mFloatingView, getFlatListPosition(getPackedPositionForGroup(mFloatingGroup)),
							mAdapter.getGroupId(mFloatingGroup));
				}
				mDownY = -1;
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		default:
			// Moves between a captured down and its up stay with the header.
			if (mDownY >= 0) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mFloatingGroup = -1;
		if (mAdapter == null || getChildCount() == 0 || getWidth() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		long packed = getExpandableListPosition(first);
		int type = getPackedPositionType(packed);
		if (type == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		// 组头本身还完整可见时不用浮动
		if (type == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= 0) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		// mFloatingView goes back in as convertView, so the adapter can rebind the same view on
		// every frame.
		mFloatingView = mAdapter.getGroupView(group, isGroupExpanded(group), mFloatingView, this);
		mFloatingView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mFloatingView.getMeasuredHeight();
		mFloatingView.layout(0, 0, getWidth(), height);
		// 下一组的组头在浮动组头范围内时把它推上去
		mFloatingTop = 0;
		// If the header height is 60 and the next group's header row has top 40, mFloatingTop
		// becomes -20, pushing the floating header up by the overlap.
		int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
		int nextIndex = nextFlat - first;
		// Only applies when a next group exists and its header row is among the visible children.
		if (group + 1 < mAdapter.getGroupCount() && nextIndex >= 0 && nextIndex < getChildCount()) {
			int nextTop = getChildAt(nextIndex).getTop();
			if (nextTop < height) {
				mFloatingTop = nextTop - height;
			}
		}
		mFloatingGroup = group;
		if (mFloatingListener != null) {
			mFloatingListener.onScrollFloatingGroupListener(mFloatingView, type, mFloatingTop);
		}
		canvas.save();
		canvas.translate(0, mFloatingTop);
		mFloatingView.draw(canvas);
		canvas.restore();
	}
}
