/*
 * A vertical scroll view that copies each of its scroll offsets to a linked VSTable, so the two
 * move together. After every scroll change it tells a listener whether the bottom has been
 * reached. Subclasses decide how the refresh indicators are shown.
 */
package com.galnovex.uap.um.control.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ScrollView;

public abstract class UMExcelScroll extends ScrollView {
	
	protected VSTable mView = null;
	private OnScrollListener mListener;
	
	public UMExcelScroll(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		setVerticalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	public interface OnScrollListener {
		void onScroll(UMExcelScroll v,boolean end);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mView != null) {
			// Both offsets are copied, so the linked table stays aligned with this view.
			mView.scrollTo(l, t);
		}
		if (mListener != null) {
			// The end test checks whether visible height plus offset reaches the content range.
			// Height 800 at scrollY 1200 against a range of 2000 gives true, and the listener
			// hears true on every change at the bottom, not just once.
			int h = this.getHeight() + this.getScrollY();
			int scrollRange = this.computeVerticalScrollRange();
			mListener.onScroll(this,h >= scrollRange);
		}
	}
	
	public void setScrollView(VSTable v) {
		mView = v;
	}
	
	public void setOnScrollListener(OnScrollListener l) {
		mListener = l;
	}

	public abstract void setAnotherRefreshVisiable(int musk);
	public abstract void setRefreshVisiable(int musk);
}
