/*
 * Maps the button's on state to the field. The button's value is the on text when it has one, and
 * true or false is used otherwise. setControl registers one listener for both switch directions,
 * and that listener collects only when the state really changes.
 */
package com.galnovex.uap.um.binder;

import android.text.TextUtils;
import android.view.View;

import com.galnovex.uap.um.base.UMSwitchListener;
import com.galnovex.uap.um.control.UMToggleButton;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 开关按钮（UMToggleButton）的绑定器。按钮有value时，打开表示字段值为value，关闭为空串；
 * 没有value时为true和false。字段值为value或true时打开按钮。按钮状态改变时（点击或组内互斥），
 * 自动收集的绑定器把新值写回字段。
 */
public class UMToggleButtonBinder extends UMBaseBinder {
	/** 上次看到的状态：按钮刷新显示时也会回调，只有状态真的变了才收集 */
	private boolean mLastOn;

	public UMToggleButtonBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void setControl(View c) {
		super.setControl(c);
		if (c instanceof UMToggleButton) {
			UMToggleButton button = (UMToggleButton) c;
			// The state at attach time is the baseline, so a callback that reports that same state
			// collects nothing.
			mLastOn = button.isOn();
			UMSwitchListener listener = new UMSwitchListener() {
				@Override
				public void onSwitch(UMToggleButton b) {
					if (b.isOn() != mLastOn) {
						mLastOn = b.isOn();
						if (isAutoCollect()) {
							dataCollect();
						}
					}
				}
			};
			button.setSwitchOn(listener);
			button.setSwitchOff(listener);
		}
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control instanceof UMToggleButton) {
			UMToggleButton button = (UMToggleButton) control;
			String value = getValue().toString();
			String onValue = button.getMValue();
			// For example, with value "A", a field of "A" or "true" turns the button on, while "a"
			// or "" turns it off. With no value, only "true" in any case turns it on.
			boolean on = value.equalsIgnoreCase("true") || (!TextUtils.isEmpty(onValue) && value.equals(onValue));
			button.setProperty("checked", String.valueOf(on));
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMToggleButton) {
			UMToggleButton button = (UMToggleButton) control;
			String onValue = button.getMValue();
			// With a value, off collects "", and "" never matches a non-empty value, so the next
			// dataBinding keeps the button off.
			if (TextUtils.isEmpty(onValue)) {
				dataCollect(String.valueOf(button.isOn()));
			} else {
				dataCollect(button.isOn() ? onValue : "");
			}
		}
	}
}
