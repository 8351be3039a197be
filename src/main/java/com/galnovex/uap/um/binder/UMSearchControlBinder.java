/*
 * Uses the base string transfer on the keyword property, so the field text fills the search box
 * and the typed keyword is collected.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 搜索框（UMSearchControl）的绑定器：字段值填入搜索框，收集当前输入的关键字。
 */
public class UMSearchControlBinder extends UMBaseBinder {

	public UMSearchControlBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	protected String getBindProperty() {
		return "keyword";
	}
}
