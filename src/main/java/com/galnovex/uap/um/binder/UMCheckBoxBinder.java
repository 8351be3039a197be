/*
 * Uses the base string transfer on the checked property, so the field receives whatever text that
 * property gives back.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 复选框（UMCheckbox）的绑定器：字段值true或checked时选中；收集true或false（勾选变化时复选框自己收集）。
 */
public class UMCheckBoxBinder extends UMBaseBinder {

	public UMCheckBoxBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	protected String getBindProperty() {
		return "checked";
	}
}
