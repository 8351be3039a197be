package com.galnovex.uap.um.control.calendar;

/**
 * 月历滚动面板（ControllableScrollView）的回调：点击位置、自动定位完成、位置变化和长距离滚动。
 */
public interface onLongScrollListener {
	/** 在面板上点击，坐标为相对面板的x、y */
	void onAreaClick(int x, int y);

	/** 自动定位完成；newHeight为新的高度，relocatedMonth为定位到的月份（1上月、2本月、3下月） */
	void onAutoLocationCompleted(int newHeight, int relocatedMonth);

	/** 滚动位置改变 */
	void onLocationChanged();

	/** 长距离滚动开始（true向下）或结束 */
	void onLongScroll(boolean isToBottom);
}
