/*
 * A horizontal LinearLayout that makes its switch buttons mutually exclusive. addView registers
 * each IUMSwitchButton child with the group and gives it one shared click listener, which calls
 * select. select walks the children and leaves only the clicked one on. Attributes and events go
 * to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.IUMSwitchButton;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 开关按钮组：横向排列UMToggleButton等开关按钮，组内互斥，点中的按钮打开，其余的关闭。
 * 按钮加入组后由组处理它的点击。
 */
public class UMToggleButtonGroup extends LinearLayout implements UMControl {
	protected ThirdControl mControl = new ThirdControl(this);

	/**
	 * One listener instance is shared by every button, and it passes the clicked view to select.
	 */
	private final View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			select(v);
		}
	};

	public UMToggleButtonGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		// Children that are not IUMSwitchButton are still laid out but never joined to the group,
		// so select skips them.
		if (child instanceof IUMSwitchButton) {
			((IUMSwitchButton) child).setParent(this);
			// This replaces any click listener the button already had.
			child.setOnClickListener(mClick);
		}
	}

	/**
	 * 打开button，关闭组内其他开关按钮
	 */
	public void select(View button) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof IUMSwitchButton) {
				IUMSwitchButton sw = (IUMSwitchButton) child;
				if (child == button) {
					// on and off are only called when the state actually changes, so a button that
					// is already on is not switched on again.
					if (!sw.isOn()) {
						sw.on();
					}
				} else if (sw.isOn()) {
					sw.off();
				}
			}
		}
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
