/*
 * Horizontal variant of XVerticalLayout. It only switches the orientation after the parent
 * constructor runs.
 */
package com.galnovex.uap.um.control;

import android.content.Context;

/**
 * 横向布局容器（hdiv，即layout为hbox的div）：子控件从左到右排列；其余同纵向布局容器XVerticalLayout。
 */
public class XHorizontalLayout extends XVerticalLayout {

	public XHorizontalLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
}
