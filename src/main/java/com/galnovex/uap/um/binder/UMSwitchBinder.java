/*
 * Binds through the base value property, but collects the switch's isOn state as "true" or "false"
 * instead of reading a property back.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMSwitch;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 开关（UMSwitch）的绑定器：字段值on/true打开、off/false关闭；收集true或false，
 * 与开关被拨动时自己收集的值一致。
 */
public class UMSwitchBinder extends UMBaseBinder {

	public UMSwitchBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMSwitch) {
			dataCollect(String.valueOf(((UMSwitch) control).isOn()));
		}
	}
}
