/*
 * Binds one control property to an expression. Each dataBinding re-evaluates the expression
 * through the activity and writes its text to the control, while both collect methods are empty
 * and auto-collect is off.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.UMActivity;

/**
 * 属性绑定器：属性值是含 #{…} 的表达式时，每次绑定都重新求值并设置到控件上。只从上下文到控件单向传递。
 */
public class PropertyBinder extends UMBinder {
	private final UMActivity mActivity;
	private final String mProperty;
	private final String mExpr;

	public PropertyBinder(UMActivity activity, View view, String property, String expr) {
		super(activity);
		mActivity = activity;
		mProperty = property;
		mExpr = expr;
		setControl(view);
		// The expression doubles as the bind field, so a group lookup by field matches on the
		// expression text.
		setBindInfo(new BindInfo(expr));
		setAutoCollect(false);
	}

	@Override
	public Object getValue() {
		return mActivity.parseExpr(mExpr);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		String value = getValue().toString();
		// UMControl views apply the property themselves; other views go through UMAttributeHelper.
		if (control instanceof UMControl) {
			((UMControl) control).setProperty(mProperty, value);
		} else {
			UMAttributeHelper.setProperty(control, mProperty, value);
		}
	}

	@Override
	public void dataCollect() {
	}

	@Override
	public void dataCollect(String value) {
	}
}
