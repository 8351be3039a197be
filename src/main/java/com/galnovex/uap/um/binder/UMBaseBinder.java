package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 控件绑定器的基类：绑定字段的值设为控件的一个属性（默认value），收集时取该属性写回绑定字段。
 */
public class UMBaseBinder extends UMBinder {

	public UMBaseBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	/** 与绑定字段对应的控件属性 */
	protected String getValueProperty() {
		return "value";
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control instanceof UMControl) {
			((UMControl) control).setProperty(getValueProperty(), getValue().toString());
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMControl) {
			dataCollect(((UMControl) control).getProperty(getValueProperty()));
		}
	}

	@Override
	public void dataCollect(String value) {
		setDataSourceValue(value);
	}
}
