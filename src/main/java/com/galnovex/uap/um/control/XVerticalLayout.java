/*
 * A LinearLayout that joins the UMControl protocol by passing init, setup, property reads and
 * writes, and event binding straight to a ThirdControl helper built around this view.
 * getAllProperty reports the helper's toString. XHorizontalLayout reuses all of it and changes
 * only the orientation.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 纵向布局容器（vdiv，即layout为vbox的div）：子控件自上而下排列；宽高、边距、背景、align等属性由属性助手处理，align对齐子控件。
 */
public class XVerticalLayout extends LinearLayout implements UMControl {
	/**
	 * Built with this view as its argument so the helper works on this layout. It is protected so
	 * subclasses share the same helper.
	 */
	protected ThirdControl mControl = new ThirdControl(this);

	public XVerticalLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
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
	public void setProperty(String key, String value) {
		mControl.setProperty(key, value);
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String key) {
		return mControl.getProperty(key);
	}

	@Override
	public void setEvent(String eventName, OnEventListener listener) {
		mControl.setEvent(eventName, listener);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
