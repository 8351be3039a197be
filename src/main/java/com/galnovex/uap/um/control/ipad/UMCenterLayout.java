/*
 * Right pane of the split layout; only supplies a context constructor to XVerticalLayout.
 */
package com.galnovex.uap.um.control.ipad;

import android.content.Context;

import com.galnovex.uap.um.control.XVerticalLayout;

/**
 * 分栏布局（UMIpadLayout）的右栏：内容面板，可向右滑开露出左栏；子控件纵向排列。
 */
public class UMCenterLayout extends XVerticalLayout {

	public UMCenterLayout(Context context) {
		super(context);
	}
}
