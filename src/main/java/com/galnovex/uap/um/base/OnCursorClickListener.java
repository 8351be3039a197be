/*
 * Click listener fixed to one list row; subclasses read the row back through getPosition.
 */
package com.galnovex.uap.um.base;

import android.view.View;

/**
 * 列表行内的点击监听：创建时记下所在的行号，onClick中由getPosition()取回。
 */
public abstract class OnCursorClickListener implements View.OnClickListener {
	private final int mPosition;

	public OnCursorClickListener(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}
}
