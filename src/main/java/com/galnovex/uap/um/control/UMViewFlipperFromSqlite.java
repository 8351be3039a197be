/*
 * Shows the rows of one SQLite table as swipeable pages, one row per page, using the same fixed
 * query. The constructor opens the database, keeps two cursors and a row count, installs the fling
 * detector and adds the first page. A fling calls flingToNext or flingToPrevious, which asks this
 * same object, as its own listener, for the next or previous view. getNextView and getPreviousView
 * move currentNumber, which wraps around. createView then builds a page from the first row, used
 * as labels, and the row at currentNumber.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnovex.uap.um.control.viewflipper.UMViewFlipperGestureListener;
import com.galnovex.uap.um.util.ResourceUtil;
import com.galnovex.uap.um.util.UMDataBase;

public class UMViewFlipperFromSqlite extends ViewFlipper implements UMViewFlipperGestureListener.OnFlingListener,
		UMViewFlipperGestureListener.OnViewFlipperListener {
   	/**
   	 * Stays null when the two-argument constructor is used, so touches then fall back to the
   	 * default interception.
   	 */
   	private GestureDetector mGestureDetector = null;
   	
   	private UMViewFlipperGestureListener.OnViewFlipperListener mOnViewFlipperListener = null;
   	private Context mContext;
   	/**
   	 * Both cursors and the count come from this one query, so the label row and the value rows
   	 * always have the same columns.
   	 */
   	String sql = "select * from u8Table;";
   	/**
   	 * One TextView is waiting to be filled; createView adds it and then replaces it, so each
   	 * column gets its own view.
   	 */
   	private TextView tv1;
   	/**
   	 * The cursor position of the page on screen. It starts at 1 because row 0 holds the labels,
   	 * not a page.
   	 */
   	private int currentNumber;
   	
   	private UMDataBase umDB;
   	/**
   	 * Read only at row 0, whose column values serve as the labels for every page.
   	 */
   	private Cursor cursorHeadline;
   	private Cursor cursorPage;
   	private int cursorCount;
	public UMViewFlipperFromSqlite(Context context) {
		super(context);
		mContext = context;
		currentNumber = 1;
		
		tv1 = new TextView(mContext);
		
		this.umDB = new UMDataBase(mContext);
		this.umDB.openDB("u8DataBase.db");
		cursorHeadline = this.umDB.querySql(sql);
		cursorPage = this.umDB.querySql(sql);
		cursorCount = this.umDB.queryCount(sql);
		
	    	// The listener must be set before the first view is added, or flings would do nothing.
	    	setOnViewFlipperListener(this);
	    	View curView = createView(mContext,currentNumber);
	    	addView(curView);
	}

	public UMViewFlipperFromSqlite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void setOnViewFlipperListener(UMViewFlipperGestureListener.OnViewFlipperListener listener) {
		mOnViewFlipperListener = listener;
		UMViewFlipperGestureListener gestrueListener = new UMViewFlipperGestureListener();
		gestrueListener.setOnFlingListener(this);
		mGestureDetector = new GestureDetector(gestrueListener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// When the detector is set, its verdict decides whether the flipper takes the touch from
		// its children.
		if (mGestureDetector != null) {
			return mGestureDetector.onTouchEvent(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public void flingToNext() {
		if (mOnViewFlipperListener != null) {
			
			// At most two children are kept, the page on screen and the incoming one, so the older
			// spare one is removed before the new page is inserted.
			int childCount = this.getChildCount();
			if (childCount == 2) {
				this.removeViewAt(1);
			}
			
			this.addView(mOnViewFlipperListener.getNextView(mContext), 0);

			// With no earlier child there is nothing to slide from, so the first page just appears
			// without animation.
			if (childCount != 0) {
				setInAnimation(getContext(), ResourceUtil.getAnimId(mContext, "slide_in_right"));
				setOutAnimation(getContext(), ResourceUtil.getAnimId(mContext, "slide_out_left"));
				showNext();
			}
		}
	}
	
	@Override
	public void flingToPrevious() {
		if (mOnViewFlipperListener != null)
		{
			int childCount = this.getChildCount();
			if (childCount == 2) {
			            this.removeViewAt(1);
				}
			
			this.addView(mOnViewFlipperListener.getPreviousView(mContext), 0);

			if (childCount != 0) {
				setInAnimation(getContext(), ResourceUtil.getAnimId(mContext, "slide_in_left"));
				setOutAnimation(getContext(), ResourceUtil.getAnimId(mContext, "slide_out_right"));
				showPrevious();
			}
		}
	}
	
	@Override
	public View getNextView(Context context) {
		
		// Pages run from 1 to cursorCount-1. For example, with cursorCount 4 the order is 1, 2, 3,
		// 1.
		if (currentNumber != cursorCount-1) {
			currentNumber++;
		} else {
			currentNumber = 1;//到最后一条后回到第1条
		}
		
		return createView(context, currentNumber);
	}
	
	@Override
	public View getPreviousView(Context context) {
		// Setting the value to cursorCount and then decrementing gives the last page. With
		// cursorCount 4, going back from 1 lands on 3.
		if (currentNumber==1) {
			currentNumber=cursorCount;
		}	
		currentNumber--;//在第1条时回到最后一条，否则前移一条
		
		View view = createView(context, currentNumber);
		
		return view;
	}
	
	/**
	 * 创建页面
	 * @param context
	 * @param number 要显示的记录位置
	 * @return
	 */
	@Override
	public View createView(Context context, int number) {
		ScrollView 		scrollview = new ScrollView(this.getContext());

		LinearLayout		linearlayout = new LinearLayout(context);
		FrameLayout.LayoutParams		linearParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearlayout.setLayoutParams(linearParam);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		Cursor cursor1  = cursorHeadline;//列名
		Cursor cursor2  = cursorPage;//页面内容
		
		scrollview.addView(linearlayout);
		
		cursor1.moveToFirst();
		// cursor1 sits on the label row and cursor2 on the record row, so column k pairs a label
		// with its value.
		cursor2.moveToPosition(number);
		/**
		 * 显示内容
		 */
		for(int k = 0; k < cursor1.getColumnCount(); ++k) {//遍历所有列
			/**
			 * 向textview中写入数据
			 */
			tv1.setText(cursor1.getString(k)+"  "+cursor2.getString(k));//显示列名+对应的数值
			/**
			 * 再添加视图
			 */
			linearlayout.addView(tv1);		
			// A fresh view is created after each add, so this view is never added twice.
			tv1.setTextSize((float) 25.0);
			/**
			 * 每一列都需要新的TextView对象
			 */
			tv1 = new TextView(context);
		}	
		return scrollview;
	}

	@Override
	public void addFlipperView(UMViewFlipperGestureListener.OnViewFlipperListener flipperListener) {

	}

	
}
