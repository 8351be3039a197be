/*
 * Binds the field to the map's position property, like the base binder. Collecting reads the
 * location property instead, so the field receives the map's current point rather than the value
 * it was given.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 地图（UMMapView）的绑定器：绑定字段的值（{"latitude":..,"longitude":..}）设为地图的
 * position，收集时写回地图的 location（当前点，有定位结果时带速度、来源和精度）。
 */
public class UMMapViewBinder extends UMBaseBinder {

	public UMMapViewBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	protected String getBindProperty() {
		return "position";
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMControl) {
			dataCollect(((UMControl) control).getProperty("location"));
		}
	}
}
