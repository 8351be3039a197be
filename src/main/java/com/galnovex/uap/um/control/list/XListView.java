/*
 * The same pull-to-refresh list as the floating variant, built on a plain ListView: PullRefresh
 * adds the header and footer rows and receives the list's touch and scroll events. In addition,
 * the list keeps its OnTouchListener itself and lets it see each event before the rows do, and
 * setFooterText changes the footer's idle text.
 */
package com.galnovex.uap.um.control.list;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的ListView（见PullRefresh）：列表头（mHeaderView）显示下拉提示和上次刷新
 * 时间，列表尾（mFooterView）显示加载更多，触发IXListViewListener.onRefresh/onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	protected LinearLayout mHeaderView;
	protected LinearLayout mFooterView;
	private final PullRefresh mPull;
	private IXListViewListener mListener;
	private OnTouchListener mTouchListener;

	public XListView(Context context) {
		super(context);
		mPull = new PullRefresh(this, new PullRefresh.Listener() {
			@Override
			public void onRefresh() {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
		mHeaderView = mPull.header;
		mFooterView = mPull.footer;
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否可以下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	/** 是否可以加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setRefreshTime(String time) {
		mPull.setRefreshTime(time);
	}

	public void setFooterText(String text) {
		mPull.setFooterText(text);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	/** 列表的触摸监听（行滑动手势）在行内控件之前看到每个触摸事件；它处理了的事件对行是取消 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		// The listener is kept here rather than handed to the view, so only dispatchTouchEvent
		// calls it.
		mTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the listener takes an event, the rows get an ACTION_CANCEL copy, so a pressed row
		// or row control lets go. The list's own onTouchEvent then sees only that cancel, which
		// ends any pull in PullRefresh.
		if (mTouchListener != null && mTouchListener.onTouch(this, ev)) {
			// A copy, so the caller's event is left unchanged; it is recycled once dispatched.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPull.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mPull.onScrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mPull.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
