/*
 * Defines how a wheel gets its item texts, their count and the longest length.
 */
package com.galnovex.uap.um.control.wheeldate;

/**
 * 滚轮（UMViewWheelView）的数据源：按下标给出显示的文字，下标越界时为null。
 */
public interface WheelAdapter {
	/** 下标处的文字；越界时为null */
	String getItem(int index);

	int getItemsCount();

	/** 同getItemsCount */
	int getCount();

	/** 最长一项的字符数，用于估算滚轮宽度 */
	int getMaximumLength();
}
