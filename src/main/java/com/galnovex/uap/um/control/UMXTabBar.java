/*
 * A tab bar that keeps a single UMXTabBarItem checked. addView gives each item an equal weight and
 * a touch listener. A tap goes to onTabClick, which unchecks every item, checks the tapped one,
 * then runs the onchange action and calls the Java listener with the index. The selectedValue and
 * selectedIndex properties check an item by its index. selectedItem keeps the requested index, so
 * an item added later at that index is checked. getSelectIndex finds the checked item by scanning
 * the children.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;

public class UMXTabBar extends LinearLayout implements UMControl {

	private ThirdControl mControl = new ThirdControl(this);

	/**
	 * The index last asked for through selectedValue or selectedIndex, or -1 if none was asked
	 * for.
	 */
	private int selectedItem=-1;
	private List<UMXTabBarItem> 	views = new ArrayList<UMXTabBarItem>();
	/**
	 * flag and first make sure only the first item added as checked keeps its check.
	 */
	private boolean flag=false;
	private boolean first=true;
	
	private OnTabClickListener ontabclick=null;
	private String mOnChangeEvent = "";
	public UMXTabBar(Context context) {
		super(context);
		this.setBackgroundColor(Color.parseColor("#00000000"));
	}

	public UMXTabBar(Context context, AttributeSet arg1) {
		super(context, arg1);
	}

	@SuppressLint("NewApi")
	public UMXTabBar(Context context, AttributeSet arg1, int arg2) {
		super(context, arg1, arg2);
	}

	@Override
	public void addView(View child) {
		// Width and height fill the parent with weight 1, so the items share the bar's length
		// equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1, 1.0f);
		child.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onTabClick(view);
				}
				// Returning false lets the item handle the touch as well. Selection happens only
				// when the finger lifts.
				return false;
				
			}
		});
		// Only UMXTabBarItem children are accepted; any other view makes this cast throw.
		views.add((UMXTabBarItem) child);
		super.addView(child, params);
		UMXTabBarItem item = (UMXTabBarItem) child;
		item.setUMTabbar(this);
		// If items A and B are both added checked, A keeps its check and B is unchecked.
		if(item.checked()&&first){
			flag=true;
			first=false;
		}
		if(!flag){
			item.setProperty("checked","false");
		}
		
		flag=false;
		
		// An index asked for before its item existed is honoured here. With selectedItem 2, the
		// third item added is checked.
		if(selectedItem!=-1&&selectedItem==getChildCount()-1){
			item.setProperty("checked","true");
		}
		// Runs the selection again for the stored index. At -1 nothing changes, because
		// getChildAt(-1) returns null.
		this.setProperty("selectedValue",new StringBuilder(String.valueOf(selectedItem)).toString());
		
	}

	/**
	 * tab点击事件
	 * @param listener
	 */
	public void setOnTabClickListener(OnTabClickListener listener){
		this.ontabclick = listener;
	}
	
	/**
	 * 点击函数
	 * @param view
	 */
	public void onTabClick(View view) {
		for (UMXTabBarItem item: views) {
			item.setProperty("checked","false");
		}
		UMXTabBarItem item = (UMXTabBarItem)view;
		item.setProperty("checked","true");
		
		UMEventArgs e = new UMEventArgs((UMActivity) this.getContext());
		e.put("value", item.getMValue());
		if (!TextUtils.isEmpty(mOnChangeEvent)) {
			ActionProcessor.execView(this, mOnChangeEvent, e);
		}
		
		if (ontabclick != null) {
			
			// Computed after the tapped item was checked, so the listener gets the tapped item's
			// index.
			int index = this.getSelectIndex(-1);
			
			ontabclick.onClick(view, index);
		}
	}
	
	
	/**
	 * 
	 * @param flag:true可以操作.
	 * 
	 */
	public void setUMXTabBarDisabled(boolean flag) {
		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).setEnabled(flag);
		}
		this.setEnabled(flag);
	}
	
	@Override
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase("onchange")) {
			mOnChangeEvent = value;
		} else if (key.equalsIgnoreCase("selectedValue")|| key.equalsIgnoreCase("selectedIndex")) {
			// A value that is not a number throws NumberFormatException.
			selectedItem=Integer.parseInt(value);
			for (int i = 0; i < this.getChildCount(); i++) {
				// An index beyond the children changes nothing now, but it stays in selectedItem
				// for later calls to addView.
				if (this.getChildAt(selectedItem)!=null){
					View view=this.getChildAt(i);
					UMXTabBarItem item;
					if(view instanceof UMXTabBarItem){
						item=(UMXTabBarItem)this.getChildAt(i);
					}else{
						// A wrapped item is found by descending through first children.
						item=(UMXTabBarItem)setAttachInfo(view);
					}
					if(i==selectedItem){
						item.setProperty("checked", "true");
					}else{
						item.setProperty("checked", "false");
					}
				}
			}
		} else if(key.equalsIgnoreCase("disabled")) {
			// The flag passed on means enabled, so "false" enables the bar and any other value
			// disables it.
			if (value.equalsIgnoreCase("false")) {
				setUMXTabBarDisabled(true);
			} else {
				setUMXTabBarDisabled(false);
			}
			
			mControl.setProperty(key, value);
		} else {
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet property) {
		if (property.containsKey("onchange")) {
			// onchange is read with pop, while disabled is read with get and still goes on to
			// ThirdControl.
			mOnChangeEvent = property.pop("onchange");
		}
		if (property.containsKey("disabled")) {
			if (property.get("disabled").equalsIgnoreCase("false")) {
				setUMXTabBarDisabled(true);
			} else {
				setUMXTabBarDisabled(false);
			}
		}
		mControl.setProperty(property);
	}

	@Override
	public String getProperty(String key) {
		if(key.equalsIgnoreCase("selectedValue")|| key.equalsIgnoreCase("selectedIndex")){
			// Returns 0 when no item is checked.
			int index=this.getSelectIndex(0);
			return new StringBuilder(String.valueOf(index)).toString();
		}else{
		return mControl.getProperty(key);
		}
	}
	
	/** 获取选中的项 
	 * @param index 没有选中项时返回的默认值
	 * @return
	 */
	public int getSelectIndex(int index) { 
		
		for(int i=0;i<this.getChildCount();i++){
			
			if(this.getChildAt(i)!=null){
				View v = this.getChildAt(i);
				UMXTabBarItem item;
				if(v instanceof UMXTabBarItem ){
					item=(UMXTabBarItem)this.getChildAt(i);
				}else{
					item=(UMXTabBarItem)setAttachInfo(v);
				}
				
				// The loop does not stop early, so if several items are checked the last one wins.
				if(item.checked()){
					index=i;
				}
					
			
			}
		}
		
		return index;
		
	}
	
	/**
	 * Returns the view itself if it is an item. Otherwise it descends through first children, and
	 * returns the last view it reaches if no item is found.
	 */
	private View setAttachInfo(View view){
		if(view==null){
			return null;
		}
		
		if(view != null && view instanceof UMXTabBarItem){
			return view;
		}else if(view instanceof ViewGroup){
			ViewGroup l=(ViewGroup)view;
			if (l.getChildCount() > 0)
			return setAttachInfo(l.getChildAt(0));
		}
		return view;
	}
	
	
	
	@Override
	public void setEvent(String eventName, OnEventListener lis) {
		mControl.setEvent(eventName, lis);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void init() {
	}

	@Override
	public void setup() {
	}
	
	/**
	 * tab点击事件回调接口
	 *
	 */
	public interface OnTabClickListener {
		public void onClick(View view, int arg);
	}

}
