/*
 * Lets code react when a wheel's selected item moves to another index.
 */
package com.galnovex.uap.um.control.wheeldate;

import com.galnovex.uap.um.control.UMViewWheelView;

/**
 * 滚轮当前项改变的监听：oldValue、newValue是改变前后的下标。
 */
public interface OnWheelChangedListener {
	void onChanged(UMViewWheelView wheel, int oldValue, int newValue);
}
