/*
 * Horizontal strip that lays out the views an Adapter supplies in one row and scrolls it in steps
 * of one average item width. It can also centre the item at selectedItemIndex on screen.
 * setAdapter fills a single inner LinearLayout and records the views in mViews, tagging each with
 * its index and adapter item. The select methods post messages to a Handler, which reads mViews
 * and the inner layout's width to compute smoothScrollBy distances. Clicks are routed through the
 * tags to an OnItemClickListener.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.UMControl;

import java.util.ArrayList;
import java.util.List;

public class MyGallery extends HorizontalScrollView {

	/**
	 * The only direct child of this scroll view; created on the first setAdapter call and reused
	 * afterwards.
	 */
	private LinearLayout mLayout;
	private Handler handler;
	private static final int SRCOLL_BY = 1;
	private static final int SRCOLL_TO = 2;
	private static final int SRCOLL_TT = 3;
	private LayoutInflater mInflater;
	private int itemWidth;
	private int spacing;
	protected int selectedItemIndex = 0;
	/**
	 * Views added by the last setAdapter call, in display order; its size is the divisor for every
	 * scroll step.
	 */
	private List<View> mViews = new ArrayList<View>();
	private View.OnClickListener mClickListener;

	private ViewGroup.LayoutParams params;
	private Context mContext;
	private WindowManager wm;

	public MyGallery(Context context) {
		super(context);
		mContext = context;
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		init(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		init(context);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		init(context);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		// Each message scrolls horizontally by msg.arg2 on the y axis, which the select methods
		// leave at 0.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int scorryTo = 0;
				switch (msg.what) {
				case SRCOLL_BY:
					// 向右滚动
            	if (mViews.size() != 0) {
            		// One step is the inner layout width divided by the item count, so 5 items in
            		// a 1000 px row give 200. The negative sign moves the scroll position back
            		// toward the start.
            		int viewWidth = getChildAt(0).getWidth() * -1 / mViews.size();
						{
							smoothScrollBy(viewWidth, msg.arg2);
						}
					}
            	break;
				case SRCOLL_TO:
            	// 向左滚动
            	if (mViews.size() != 0) {
            		int viewWidth = getChildAt(0).getWidth() / mViews.size();
            		{
            			smoothScrollBy(viewWidth, msg.arg2);
            		}
            	}
            	break;
				case SRCOLL_TT:
					// 将当前选中项滚动到屏幕中间
					int sw = wm.getDefaultDisplay().getWidth();
					if (mViews.size() != 0) {
						View first = mViews.get(0);
						int viewWidth = first.getWidth();
						int offset = sw / 2 - viewWidth / 2;
						scorryTo = selectedItemIndex
								* getChildAt(0).getWidth()
								/ mViews.size();
						scorryTo = scorryTo - getScrollX();
						scorryTo = scorryTo - offset;
						smoothScrollBy(scorryTo, msg.arg2);
					}
            	break;
				}
			}
		};

		// Shared by all items; reports the position stored in the item's Tag, not the adapter
		// position.
		mClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Tag tag = (Tag) v.getTag();
				Integer pos = tag.position;
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(v, pos);
				}
			}
		};

	}

	public interface OnItemClickListener {
		void onItemClick(View view, int postion);
	}

	private OnItemClickListener mItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Rebuilds the row from the adapter, discarding earlier items. A null adapter leaves the row
	 * empty. spacing must be set before this call to be applied.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setAdapter(Adapter rootAdapter) {

		if (mLayout == null) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mLayout = new LinearLayout(mContext);
			mLayout.setLayoutParams(params);
			mLayout.setOrientation(LinearLayout.HORIZONTAL);
			mLayout.setGravity(Gravity.CENTER_VERTICAL);
			super.addView(mLayout);
			mLayout.bringToFront();
		}
		mLayout.removeAllViews();
		mViews.clear();
		// getView gets no recycled view, so each adapter position produces a fresh view.
		for (int i = 0; rootAdapter != null && i < rootAdapter.getCount(); i++) {
			View item = rootAdapter.getView(i, null, mLayout);
			if (item != null) {
				Tag tag = new Tag();
				// Position counts only non-null views, so if the adapter returns null for some
				// position, later tags fall behind the adapter index.
				tag.position = mViews.size();
				tag.object = rootAdapter.getItem(i);
				item.setTag(tag);
				item.setOnClickListener(mClickListener);
				/*
				 * 右边加margin
				 */
				if(i != rootAdapter.getCount() - 1) {
					// Every item except the one at the last adapter index gets spacing as its
					// right margin; this requires its layout params to be MarginLayoutParams.
					MarginLayoutParams layoutparams = (MarginLayoutParams) item
							.getLayoutParams();
					layoutparams.rightMargin = spacing;
				}
				mViews.add(item);
				mLayout.addView(item);
			}
		}
		// Delayed by 300 ms because the centring arithmetic reads child widths, which are zero
		// until the new row is laid out.
		if (selectedItemIndex != 0) {
			selectIndex();
		}
	}

	/**
	 * 获取指定Postion的自定义数据
	 * 
	 * @param position
	 * @return
	 */
	public Object getItem(int position) {
		// Returns the adapter item saved in the tag; positions outside 0..size-1 throw
		// IllegalArgumentException.
		if (position < 0 || position >= mViews.size())
			throw new IllegalArgumentException("Postion error:" + position);
		return ((Tag) mViews.get(position).getTag()).object;
	}

	/**
	 * 取当前子View的位置
	 * 
	 * @return
	 */
	public int getCurrentPostion() {
		return selectedItemIndex;
	}

	/**
	 * 获取当前项的View对象
	 * 
	 * @return
	 */
	public UMControl getCurrentView() {
		return getViewByPostion(selectedItemIndex);
	}

	public int getItemsCount() {
		return mViews.size();
	}

	/**
	 * 取指定位置的View（UMControl对象，需要强制转化一下）
	 * 
	 * @param idx
	 * @return
	 */
	public UMControl getViewByPostion(int idx) {
		// Out-of-range indexes give null; in-range items must implement UMControl or the cast
		// throws.
		if (idx >= 0 && idx < mViews.size()) {
			return (UMControl) mViews.get(idx);
		}
		return null;
	}

	/**
	 * 只检查索引范围，不修改当前选中项
	 * 
	 * @param itemIndex
	 */
	public void selectItem(Integer itemIndex) {
		// Returns on an out-of-range index and otherwise does nothing either.
		if (itemIndex < 0 || itemIndex >= mViews.size()) {
			return;
		}
	}
	
	/**
	 * 滚动至下一页
	 */
	public int selectNext() {
		// Scrolls one average item width toward the end; the returned index is unchanged by this
		// call.
		Message msg = Message.obtain(handler, SRCOLL_TO, itemWidth, 0);
		msg.sendToTarget();
		return selectedItemIndex;
	}

	/**
	 * 滚动至指定item位置
	 */
	public int selectIndex() {
		Message msg = Message.obtain(handler, SRCOLL_TT, itemWidth, 0);
		// Posted with the same 300 ms delay as in setAdapter, so the centring runs after pending
		// layout.
		handler.sendMessageDelayed(msg, 300);
		return selectedItemIndex;
	}

	/**
	 * 滚动至上一页
	 */
	public int selectPrev() {
		// Scrolls one average item width back toward the start.
		Message msg = Message.obtain(handler, SRCOLL_BY, itemWidth, 0);
		msg.sendToTarget();
		return selectedItemIndex;
	}

	/**
	 * Read only by setAdapter, so a new value affects items only after the next setAdapter call.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * Attached to each item view: position is its index in mViews and object is its adapter item,
	 * read by getItem and the click listener.
	 */
	class Tag {
		int position;
		Object object;
	}
}
