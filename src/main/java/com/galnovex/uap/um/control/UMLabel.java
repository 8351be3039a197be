package com.galnovex.uap.um.control;

import android.content.Context;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 文字标签控件（label）：value或content为显示的文字，其余属性（颜色、字号、对齐等）交给ThirdControl。
 */
public class UMLabel extends TextView implements UMControl {
	protected ThirdControl mControl = new ThirdControl(this);

	public UMLabel(Context context) {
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
		if (key.equalsIgnoreCase("value") || key.equalsIgnoreCase("content")) {
			setText(value == null ? "" : value);
			return;
		}
		mControl.setProperty(key, value);
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("value") || key.equalsIgnoreCase("content")) {
			return getText().toString();
		}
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
