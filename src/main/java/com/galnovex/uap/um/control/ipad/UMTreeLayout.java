/*
 * Left pane of the split layout; only supplies a context constructor to XVerticalLayout.
 */
package com.galnovex.uap.um.control.ipad;

import android.content.Context;

import com.galnovex.uap.um.control.XVerticalLayout;

/**
 * 分栏布局（UMIpadLayout）的左栏：导航树或列表，占屏幕宽度的三分之一；子控件纵向排列。
 */
public class UMTreeLayout extends XVerticalLayout {

	public UMTreeLayout(Context context) {
		super(context);
	}
}
