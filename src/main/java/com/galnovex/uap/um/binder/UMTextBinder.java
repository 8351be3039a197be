/*
 * Copies the field text into a control and back. A UMControl goes through its value property, a
 * plain TextView through setText and getText, and any other view is skipped.
 */
package com.galnovex.uap.um.binder;

import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 文本类控件的绑定器：绑定字段的值显示为控件文本，编辑后的文本写回绑定字段。
 */
public class UMTextBinder extends UMBinder {

	public UMTextBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control == null)
			return;
		// A missing field gives "", which empties the text.
		String value = getValue().toString();
		if (control instanceof UMControl) {
			((UMControl) control).setProperty("value", value);
		} else if (control instanceof TextView) {
			((TextView) control).setText(value);
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMControl) {
			dataCollect(((UMControl) control).getProperty("value"));
		} else if (control instanceof TextView) {
			dataCollect(((TextView) control).getText().toString());
		}
	}

	@Override
	public void dataCollect(String value) {
		setDataSourceValue(value);
	}
}
