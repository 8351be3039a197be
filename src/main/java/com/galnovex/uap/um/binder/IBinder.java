/*
 * Data binding contract between one view and one field of a context accessor: dataBinding pushes
 * the field value into the view, dataCollect pulls the view value back, and a flag marks automatic
 * collection.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 数据绑定器：在控件与上下文的某个字段之间传递数据。
 */
public interface IBinder {
	void setBindInfo(BindInfo info);

	BindInfo getBindInfo();

	void setDataSource(IUMContextAccessor value);

	IUMContextAccessor getDataSource();

	void setControl(View c);

	View getControl();

	/** 数据源中绑定字段的值 */
	Object getValue();

	/** 数据源 → 控件 */
	void dataBinding();

	/** 控件 → 数据源 */
	void dataCollect();

	/** 把给定的值写回数据源 */
	void dataCollect(String value);

	boolean isAutoCollect();

	void setAutoCollect(boolean value);
}
