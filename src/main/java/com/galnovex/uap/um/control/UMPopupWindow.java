/*
 * A vertical LinearLayout that holds the children of a popup panel. Each UMControl method is
 * passed unchanged to ThirdControl, which keeps the attributes and events. The constructor fixes
 * the orientation and a wrap-content size.
 */
package com.galnovex.uap.um.control;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 自定义弹出面板的基类（control.CustomControlBase）：纵向排列子控件的容器，
 * 由UMView.openPopControl放进弹出窗口显示；大小默认随内容。
 */
public class UMPopupWindow extends LinearLayout implements UMControl {
	protected ThirdControl mControl = new ThirdControl(this);

	/**
	 * Takes a UMActivity rather than a plain Context, so it can only be built inside the
	 * framework's activity.
	 */
	public UMPopupWindow(UMActivity context) {
		super(context);
		setOrientation(VERTICAL);
		// Both sizes wrap their content, so the popup measures to its children unless an attribute
		// changes the layout.
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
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
