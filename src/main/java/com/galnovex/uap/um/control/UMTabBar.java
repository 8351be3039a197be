/*
 * Lays out UMTabbarItem tabs in a horizontal bar that spreads read-only state to its items and
 * reports which one is checked. Read-only is applied to existing children in setReadOnly and to
 * new ones in addView, and selectedIndex is found by scanning the children for the first checked
 * one. All other properties, events and lifecycle calls go to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 标签栏
 */
public class UMTabBar extends LinearLayout implements UMControl {
	protected ThirdControl mControl;
	int halign, valign;
	private Context mContext = null;

	private boolean readonly = false;
	private boolean visible = true;

	public boolean isReadOnly() {
		return readonly;
	}

	/**
	 * Every child is cast to UMTabbarItem, so any other child type makes this throw
	 * ClassCastException.
	 */
	public void setReadOnly(boolean readonly) {
		this.readonly = readonly;
		for (int i = 0; i < this.getChildCount(); i++) {
			((UMTabbarItem) this.getChildAt(i)).setReadOnly(readonly);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean isShow) {
		this.visible = isShow;
		if (visible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void addView(View child) {
		// Only this one-argument addView is overridden. An item already checked when added is
		// checked again, and read-only is copied only when it is true.
		super.addView(child);
		if (child instanceof UMTabbarItem) {
			UMTabbarItem item = (UMTabbarItem) child;
			if (item.isChecked()){
				this.setDefaultChecked(item);
			}
			//设置子元素是也设置为只读
			if (readonly) {
				item.setReadOnly(readonly);
			}
		}
	}

	/**
	 * 设置默认选中的子元素
	 * 
	 * @param index
	 */
	public void setDefaultChecked(int index) {
		// An index at or past the child count is ignored.
		if (index < this.getChildCount()) {
			((UMTabbarItem) this.getChildAt(index)).setChecked(true);
		}
	}

	/**
	 * 设置默认选中的子元素
	 * 
	 * @param obj
	 */
	public void setDefaultChecked(UMTabbarItem obj) {
		if (obj != null) {
			obj.setChecked(true);
		}
	}

	public UMTabBar(Context context) {
		// Chains to the two-argument constructor, which creates the ThirdControl, then lays the
		// bar out horizontally, at full width and content height, with a fixed background colour.
		this(context, null);
		this.mContext = context;
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.parseColor("#ADADADAD"));
		LayoutParams para = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		para.gravity = Gravity.CENTER;
		this.setLayoutParams(para);
	}

	public UMTabBar(Context context, AttributeSet attr) {
		super(context, attr);
		mControl = new ThirdControl(this);
		mContext = context;
	}

	@Override
	public void setEvent(String strEventName, OnEventListener ev) {
		mControl.setEvent(strEventName, ev);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String strPropName, String strPropValue) {
		mControl.setProperty(strPropName, strPropValue);
	}

	@Override
	public void setProperty(UMAttributeSet pcol) {
		// After the attributes are applied the first tab is checked; with no children yet this
		// does nothing.
		mControl.setProperty(pcol);
		// 默认设置第一个图标
		setDefaultChecked(0);
	}

	public String getProperty(String strPropName) {
		// The property name match here is case-sensitive.
		if (strPropName.equals("selectedIndex")) {
			// Returns the index of the first checked child, or "" when none is.
			for (int i = 0; i < this.getChildCount(); i++) {
				boolean temp = ((UMTabbarItem) this.getChildAt(i)).isChecked();
				if (temp == true) {
					return String.valueOf(i);
				}
			}
			return "";
		}
		return mControl.getProperty(strPropName);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
