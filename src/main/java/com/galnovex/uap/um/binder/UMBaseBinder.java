/*
 * Maps one control property to the bound field, value unless a subclass overrides getBindProperty.
 * dataBinding writes the field's text into that property, and dataCollect reads it back and stores
 * it through setDataSourceValue.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 控件绑定器的基类：绑定字段的值设置为控件的一个属性（getBindProperty，默认value），
 * 收集时读回该属性写到绑定字段。各控件的绑定器按控件改写属性名或读写方式。
 */
public class UMBaseBinder extends UMBinder {

	public UMBaseBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	/** 与绑定字段对应的控件属性 */
	protected String getBindProperty() {
		return "value";
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		// Both directions skip views that are not UMControl. getValue returns "" rather than null,
		// so a missing field clears the property.
		if (control instanceof UMControl) {
			((UMControl) control).setProperty(getBindProperty(), getValue().toString());
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMControl) {
			dataCollect(((UMControl) control).getProperty(getBindProperty()));
		}
	}

	@Override
	public void dataCollect(String value) {
		setDataSourceValue(value);
	}
}
