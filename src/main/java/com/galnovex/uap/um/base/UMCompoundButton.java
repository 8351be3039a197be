/*
 * Abstract checkable button base over CompoundButton; its single constructor passes the context,
 * attributes and default style straight through.
 */
package com.galnovex.uap.um.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 可选中按钮控件的基类（UMTabbarItem）：Android的CompoundButton，点击切换选中状态。
 */
public abstract class UMCompoundButton extends CompoundButton {

	public UMCompoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
