/*
 * Uses the base string transfer on the datasource property. A JSON array in the field reaches the
 * control as its toString text and comes back as a plain string.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 图片轮播（UMImageFlipper）的绑定器：字段值是页面数据datasource（JSON数组），收集当前的datasource。
 */
public class UMImageFlipperBinder extends UMBaseBinder {

	public UMImageFlipperBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	protected String getBindProperty() {
		return "datasource";
	}
}
