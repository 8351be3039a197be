/*
 * Row pointer into an array of the page context, moved by index or by prev/next and rendered as a
 * path.
 */
package com.galnovex.uap.um.core;

/**
 * 数据游标：指向上下文中某个数组的当前行。
 */
public interface ICursor {
	String getArrayPath();

	void setArrayPath(String path);

	int getCurrentIndex();

	void setCurrentIndex(int position);

	void prev();

	void next();

	/** 当前行的路径，如 list[2] */
	String getPath();
}
