package com.galnovex.uap.um.control.floating;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的浮动分组列表（与 list.XListView 相同的做法）：列表头（mHeaderView）
 * 显示下拉提示和上次刷新时间，列表尾（mFooterView）显示加载更多；在列表顶部下拉超过阈值后松手
 * 触发IXListViewListener.onRefresh，滚动停在列表尾或点击列表尾触发onLoadMore。
 */
public class XExpListView extends FloatingExpandableBaseListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉超过这个距离（dp）松手即触发 */
	private static final int PULL_DP = 60;
	/** 拉动距离与手指移动距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	protected LinearLayout mHeaderView;
	protected LinearLayout mFooterView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;

	private IXListViewListener mListener;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mLastY = -1;
	private int mPullHeader = 0;
	private boolean mAtEnd = false;
	private final int mThreshold;

	public XExpListView(Context context) {
		super(context);
		mThreshold = (int) (PULL_DP * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);

		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否可以下拉刷新和加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullHeader = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float dy = (ev.getRawY() - mLastY) / OFFSET_RADIO;
			mLastY = ev.getRawY();
			if (mPullLoadEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || mPullHeader > 0)) {
				mPullHeader = Math.max(0, mPullHeader + (int) dy);
				setHeaderHeight(mPullHeader);
				mHeaderHint.setText(mPullHeader > mThreshold ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (mPullHeader > mThreshold && mPullLoadEnable && !mRefreshing) {
				mRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			mPullHeader = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在列表尾时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mAtEnd) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只有滚动过的（比视图长的）列表才算到了列表尾
		mAtEnd = firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	private void startLoadMore() {
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderHint.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mHeaderTime.setVisibility(height > 0 && mHeaderTime.length() > 0 ? View.VISIBLE : View.GONE);
		mHeaderView.setPadding(0, 0, 0, Math.max(0, height - mThreshold / 2));
	}
}
