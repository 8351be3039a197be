/*
 * Lets code react to the start and to the end of a wheel's scrolling.
 */
package com.galnovex.uap.um.control.wheeldate;

import com.galnovex.uap.um.control.UMViewWheelView;

/**
 * 滚轮滚动的监听：开始拖动时、滚动停稳（对齐到某一项）后各通知一次。
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(UMViewWheelView wheel);

	void onScrollingFinished(UMViewWheelView wheel);
}
