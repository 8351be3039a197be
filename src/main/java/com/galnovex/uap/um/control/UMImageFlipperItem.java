/*
 * An invisible View that only stores attributes for one flipper page. Every call is passed to
 * ThirdControl, and getProperty reads the stored attribute set directly.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 图片轮播（UMImageFlipper）中声明的一页：只保存属性src（或image）、title、description、action，
 * 本身不显示，由UMImageFlipper.addView读出后生成页面。
 */
public class UMImageFlipperItem extends View implements UMControl {
	protected ThirdControl mControl = new ThirdControl(this);

	public UMImageFlipperItem(Context context) {
		super(context);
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

	/** 保存的属性值；没有设置的为空串 */
	@Override
	public String getProperty(String key) {
		// The lookup uses the lower-cased key directly on the attribute set rather than
		// mControl.getProperty, so callers get a string they can use without a null check.
		String value = mControl.getAttributes().get(key.toLowerCase());
		return value == null ? "" : value;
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
