/*
 * Puts the pull-to-refresh behaviour of PullRefresh on a floating expandable list. The constructor
 * builds the PullRefresh, which adds the header and footer rows, and the list then passes its
 * touch and scroll events on to it. PullRefresh's refresh and load-more calls go to the listener
 * from setXListViewListener and are dropped while none is set.
 */
package com.galnovex.uap.um.control.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.control.list.PullRefresh;

/**
 * 可下拉刷新、上拉加载更多的浮动分组列表（与 list.XListView 相同，见PullRefresh）：列表头
 * （mHeaderView）显示下拉提示和上次刷新时间，列表尾（mFooterView）显示加载更多，触发
 * IXListViewListener.onRefresh/onLoadMore。
 */
public class XExpListView extends FloatingExpandableBaseListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	protected LinearLayout mHeaderView;
	protected LinearLayout mFooterView;
	private final PullRefresh mPull;
	private IXListViewListener mListener;

	public XExpListView(Context context) {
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
		// Scroll events reach PullRefresh only through this registration; a later
		// setOnScrollListener call on the list would replace it, and stopping at the end would
		// then no longer load more.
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

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A downward pull at the top that PullRefresh takes does not also scroll the list.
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
