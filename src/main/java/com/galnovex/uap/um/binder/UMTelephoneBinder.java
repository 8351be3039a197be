/*
 * Uses the base string transfer on the content property, so the field holds the number shown on
 * the control.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 电话控件（UMTelephone）的绑定器：字段值是显示并拨打的号码，收集当前号码。
 */
public class UMTelephoneBinder extends UMBaseBinder {

	public UMTelephoneBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	protected String getBindProperty() {
		return "content";
	}
}
