/*
 * Holds a control's numeric id, its view, its named event listeners and its string properties on
 * the control's behalf; properties are set one at a time or from an attribute set.
 */
package com.galnovex.uap.um.core.agent;

import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;

/**
 * 控件代理：替控件保存ID、属性和事件。
 */
public interface ControlAgent {
	void setId(int id);

	int getId();

	View getView();

	void setEvent(String eventName, OnEventListener listener);

	void setProperty(String key, String value);

	void setProperty(UMAttributeSet attrs);

	String getProperty(String key);
}
