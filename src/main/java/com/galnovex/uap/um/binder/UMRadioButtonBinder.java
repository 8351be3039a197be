/*
 * Checks the button from the field text and collects its state as "true" or "false".
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMRadioButton;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 单选按钮（UMRadioButton）的绑定器：字段值等于按钮的value，或为true、checked时选中，
 * 否则不选中；收集true或false。
 */
public class UMRadioButtonBinder extends UMBaseBinder {

	public UMRadioButtonBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control instanceof UMRadioButton) {
			UMRadioButton radio = (UMRadioButton) control;
			String value = getValue().toString();
			// The match against the button's value is case-sensitive, while true and checked are
			// not. For example, with value "A", a field of "a" leaves it unchecked and "TRUE"
			// checks it.
			radio.setChecked(value.equals(radio.getMValue()) || value.equalsIgnoreCase("true")
					|| value.equalsIgnoreCase("checked"));
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMRadioButton) {
			// A field collected as "false" binds back unchecked unless the button's own value is
			// "false".
			dataCollect(String.valueOf(((UMRadioButton) control).isChecked()));
		}
	}
}
