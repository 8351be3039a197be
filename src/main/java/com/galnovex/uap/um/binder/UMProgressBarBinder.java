/*
 * Uses the base string transfer on the progress property, copying the field text in and the
 * progress text back.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 进度条（UMProgressBar）的绑定器：绑定字段与进度条的progress互传。
 */
public class UMProgressBarBinder extends UMBaseBinder {

	public UMProgressBarBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	protected String getBindProperty() {
		return "progress";
	}
}
