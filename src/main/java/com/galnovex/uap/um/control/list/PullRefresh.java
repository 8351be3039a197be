/*
 * Keeps the pull and load state of one list, which must pass on its onTouchEvent, onScroll and
 * onScrollStateChanged calls. mRefreshing and mLoading block a second onRefresh or onLoadMore
 * until the owner calls stopRefresh or stopLoadMore. The header's visible size is driven only
 * through its bottom padding.
 */
package com.galnovex.uap.um.control.list;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 列表的下拉刷新与上拉加载更多（XListView与floating.XExpListView共用）：列表头显示下拉提示和上次
 * 刷新时间，列表尾显示加载更多；在列表顶部下拉超过阈值后松手触发onRefresh，滚动停在列表尾或点击
 * 列表尾触发onLoadMore，直到stopRefresh/stopLoadMore。
 */
public class PullRefresh {

	/** 刷新与加载更多的去向 */
	public interface Listener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉超过这个距离（dp）松手即触发 */
	private static final int PULL_DP = 60;
	/** 拉动距离与手指移动距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	public final LinearLayout header;
	public final LinearLayout footer;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final TextView mFooterHint;
	private final ListView mList;
	private final Listener mListener;
	private final int mThreshold;

	private boolean mPullLoadEnable = false;
	private boolean mPullRefreshEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private String mFooterText = "查看更多";
	private float mLastY = -1;
	private int mPullHeader = 0;
	private boolean mAtEnd = false;

	/** 建好列表头和列表尾并加到列表上 */
	public PullRefresh(ListView list, Listener listener) {
		mList = list;
		mListener = listener;
		// Pixels for PULL_DP at the screen's density; for example, 60 dp at density 2.0 is 120 px.
		mThreshold = (int) (PULL_DP * list.getContext().getResources().getDisplayMetrics().density);

		header = new LinearLayout(list.getContext());
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(list.getContext());
		mHeaderTime = new TextView(list.getContext());
		header.addView(mHeaderHint);
		header.addView(mHeaderTime);
		setHeaderHeight(0);
		list.addHeaderView(header, null, false);

		footer = new LinearLayout(list.getContext());
		footer.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(list.getContext());
		mFooterHint.setText(mFooterText);
		footer.addView(mFooterHint);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		list.addFooterView(footer, null, false);
	}

	/** 是否可以下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	/** 是否可以加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setFooterText(String text) {
		mFooterText = text;
		// While loading, the footer keeps its loading text, and the stored text shows once
		// stopLoadMore runs.
		if (!mLoading) {
			mFooterHint.setText(text);
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText(mFooterText);
	}

	/** 列表的触摸事件先经这里；返回true表示是下拉，列表不再处理 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullHeader = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is -1 when the gesture's ACTION_DOWN was not seen, so the first move then
			// counts as no movement.
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			// For example, a finger moving 90 px down grows the pull by 50 px.
			float dy = (ev.getRawY() - mLastY) / OFFSET_RADIO;
			mLastY = ev.getRawY();
			// Once the header is out, moves up are still taken here, so the pull shrinks (clamped
			// at 0) instead of the list scrolling.
			if (mPullRefreshEnable && !mRefreshing && mList.getFirstVisiblePosition() == 0 && (dy > 0 || mPullHeader > 0)) {
				mPullHeader = Math.max(0, mPullHeader + (int) dy);
				setHeaderHeight(mPullHeader);
				mHeaderHint.setText(mPullHeader > mThreshold ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		// Up, cancel and any other action end the gesture. Past the threshold the header stays
		// open while refreshing; otherwise it collapses, unless a refresh is already running.
		default:
			mLastY = -1;
			if (mPullHeader > mThreshold && mPullRefreshEnable && !mRefreshing) {
				mRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			mPullHeader = 0;
			break;
		}
		return false;
	}

	/** 滚动停在列表尾时加载更多 */
	public void onScrollStateChanged(int scrollState) {
		if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE && mAtEnd) {
			startLoadMore();
		}
	}

	/** 只有滚动过的（比视图长的）列表才算到了列表尾 */
	public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header and footer rows count among the items. With 10 rows there are 12 items, and
		// firstVisibleItem 4 with 8 visible gives 12 >= 12, which is the end. A list that fits its
		// view keeps firstVisibleItem at 0, so there only a footer click loads more.
		mAtEnd = firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	private void startLoadMore() {
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooterHint.setText("正在加载...");
		mListener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		mHeaderHint.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mHeaderTime.setVisibility(height > 0 && mHeaderTime.length() > 0 ? View.VISIBLE : View.GONE);
		// The texts show at any height above 0, but padding grows only past half the threshold:
		// with a threshold of 120, a pull of 150 gives 90 px of padding.
		header.setPadding(0, 0, 0, Math.max(0, height - mThreshold / 2));
	}
}
