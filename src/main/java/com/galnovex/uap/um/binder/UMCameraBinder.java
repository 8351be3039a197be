/*
 * Binds only in the collect direction. dataBinding does nothing, and dataCollect writes the
 * camera's binder value when there is one.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMCamera1;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 相机控件（UMCamera1）的绑定器：拍照后照片路径写到绑定字段；相机没有可显示的值，
 * 绑定方向不做事，收集时写回最后一张照片的路径。
 */
public class UMCameraBinder extends UMBaseBinder {

	public UMCameraBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		// A null binder value leaves the field unchanged instead of clearing it.
		if (control instanceof UMCamera1 && ((UMCamera1) control).getBinderValue() != null) {
			dataCollect(((UMCamera1) control).getBinderValue());
		}
	}
}
