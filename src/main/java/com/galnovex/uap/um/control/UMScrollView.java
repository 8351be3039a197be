/*
 * Vertical scroll container configured through string properties: it can stop intercepting
 * touches, wrap its content in a horizontal scroller, and jump to the top or end after layout.
 * Each constructor builds that horizontal scroller through initScroll. addView reads sliding_style
 * for each child to decide whether to use it, so hscrollenabled must be set before content is
 * added. Keys other than scrollTo also reach a ThirdControl that holds events and attributes.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

public class UMScrollView extends ScrollView implements UMControl{
	/**
	 * Horizontal scroller placed between this view and its content when sliding_style is on.
	 */
	private HorizontalScrollView hs = null;
	protected ThirdControl mControl = new ThirdControl(this);
	// 是否需要拦截
	private boolean mInterceptTouchEvent = true;
	 //是否可以滑动的方式
	public boolean sliding_style = false;
	
	public UMScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroll();
	}

	public UMScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroll();
	}
	
	public UMScrollView(Context context) {
		super(context);
		initScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// When interception is off, this view never takes a touch stream from a child, so a child
		// that handles the gesture keeps it instead of this view scrolling.
		if(mInterceptTouchEvent)
		{
			return super.onInterceptTouchEvent(ev);
		}
		else
		{
			return false;
		}
	}
	@SuppressLint("NewApi")
	private void initScroll(){
		hs = new HorizontalScrollView(getContext());
		hs.setHorizontalScrollBarEnabled(false);
		// Fills this view, and fillViewport stretches narrower content to the viewport width.
		hs.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		hs.setFillViewport(true);
		  // 关闭滑动回弹
		if(Build.VERSION.SDK_INT>=9){
			//HorizontalScrollView
			hs.setOverScrollMode(View.OVER_SCROLL_NEVER);
			//ScrollView
			this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	public void addView(View child){
		// The child and this view must both already have layout parameters. MATCH_PARENT is
		// replaced by this view's own layout size; for example, a child with MATCH_PARENT height
		// inside a UMScrollView whose height param is 600 gets 600.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if(lp.height == ViewGroup.LayoutParams.MATCH_PARENT){
			lp.height = this.getLayoutParams().height;
		}
		
		if(lp.width == ViewGroup.LayoutParams.MATCH_PARENT){
			lp.width = this.getLayoutParams().width;
		}
		// With sliding_style on, the child goes into hs and hs into this view, which gives
		// scrolling in both directions.
		if(sliding_style){
		hs.addView(child);
		super.addView(hs);}else{super.addView(child);}
	}
	
	/**
	 * 设置对象属性
	 */
	public void setProperty(String key, String val)
	{
		// 是否需要拦截
		if (key.equalsIgnoreCase("InterceptTouch")) {
			// Only the exact string "false" turns interception off; any other value turns it on.
			mInterceptTouchEvent = val.equals("false") ? false : true;
		}
		if(key.equalsIgnoreCase("hscrollenabled")){
			// "auto" lets the horizontal scrollbar fade and "always" keeps it shown; both turn on
			// sliding_style, while "disabled" turns it off for children added afterwards.
			if(val.equalsIgnoreCase("disabled")){
				sliding_style = false;
			}
			if(val.equalsIgnoreCase("auto")){
				hs.setScrollbarFadingEnabled(true);
				sliding_style = true;
			}
			if(val.equalsIgnoreCase("always")){
				hs.setScrollbarFadingEnabled(false);
				sliding_style = true;
			}
		}
		if(key.equalsIgnoreCase("vscrollenabled")){
			if(val.equalsIgnoreCase("disabled")){
			}
			if(val.equalsIgnoreCase("auto")){
				this.setScrollbarFadingEnabled(true);
			}
			if(val.equalsIgnoreCase("always")){
				this.setScrollbarFadingEnabled(false);
			}
		}
		// Scrolling is posted so that it runs after the pending layout, once the content size is
		// known. scrollTo is the only key that is not forwarded to mControl.
		if(key.equalsIgnoreCase("scrollTo")){
			if(val.equalsIgnoreCase("start")){
				post(new Runnable() {

					@Override
					public void run() {
						fullScroll(ScrollView.FOCUS_UP);
					}
				});
			}
			if(val.equalsIgnoreCase("end")){
				post(new Runnable() {

					@Override
					public void run() {
						fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		}else{
		mControl.setProperty(key,val);}
	}
	/**
	 * 添加事件
	 */
	public void setEvent(String match, OnEventListener event){
		mControl.setEvent(match, event);
	}
	
	public void init() {
		mControl.init();
	}

	public void setup() {
		mControl.setup();
	}

	/**
	 * 设置对象属性
	 */
	public void setProperty(UMAttributeSet umas)
	{
		mControl.setProperty(umas);	
	}
	
	public String getProperty(String key) {
		return mControl.getProperty(key);
	}
	
	public String getAllProperty(){
		return mControl.toString();
	}
	
	/**
	 * ScrollView calls this to learn how far to scroll to bring a rectangle, such as a newly
	 * focused child, on screen; returning 0 keeps focus changes from moving the scroll position.
	 */
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}
	
}
