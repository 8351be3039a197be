/*
 * Uses the base string transfer on the src property instead of value, so binding sets the image
 * source and collecting reads it.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 图片控件（UMImage）的绑定器：字段值是图片来源src，收集当前的src。
 */
public class UMImageBinder extends UMBaseBinder {

	public UMImageBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	protected String getBindProperty() {
		return "src";
	}
}
