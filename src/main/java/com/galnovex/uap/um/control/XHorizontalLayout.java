package com.galnovex.uap.um.control;

import android.content.Context;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 横向布局容器（hdiv，即layout为hbox的div）：子控件从左到右排列；宽高、边距、背景、align等属性由属性助手处理，align对齐子控件。
 */
public class XHorizontalLayout extends LinearLayout implements UMControl {
	protected ThirdControl mControl = new ThirdControl(this);

	public XHorizontalLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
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
