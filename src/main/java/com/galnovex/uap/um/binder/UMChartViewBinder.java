package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMChartView;
import com.galnovex.uap.um.core.IUMContextAccessor;

/** Binds a UMChartView to a page-context field: the field's JSON becomes the chart's datasource. */
public class UMChartViewBinder extends UMBinder {

	public UMChartViewBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	/**
	 * Only this direction does any work. The inherited dataCollect() passes the value property to
	 * the empty dataCollect(String) below.
	 */
	@Override
	public void dataBinding() {
		View control = getControl();
		// A missing field gives "", so the chart gets an empty datasource.
		if (control instanceof UMChartView) {
			((UMChartView) control).setProperty("datasource", getValue().toString());
		}
	}

	/** A chart shows data only; nothing is written back. */
	@Override
	public void dataCollect(String dataTrgtFlag) {
	}
}
