/*
 * Adds nothing to UMBaseBinder, so the field and the picker's value property are copied as strings
 * in both directions.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 日期选择器（UMDatePicker）的绑定器：绑定字段与选择器的value（按format格式的日期）互传。
 */
public class UMDatePickerBinder extends UMBaseBinder {

	public UMDatePickerBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
