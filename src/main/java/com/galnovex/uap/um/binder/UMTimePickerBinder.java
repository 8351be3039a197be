/*
 * Adds nothing to UMBaseBinder, so the field and the picker's value property are copied as strings
 * in both directions.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 时间选择器（UMTimePicker）的绑定器：绑定字段与选择器的value（按format格式的时间）互传。
 */
public class UMTimePickerBinder extends UMBaseBinder {

	public UMTimePickerBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
