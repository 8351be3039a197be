/*
 * Contract for list controls: scripts set and read list properties through event args, item view
 * binders are kept in order, and each row's view is built from its index, level and data index.
 */
package com.galnovex.uap.um.base;

import android.view.View;

import com.galnovex.uap.um.binder.IBinderGroup;

/**
 * 列表类控件：脚本通过UMJS.setListProperty、getListProperty读写列表的属性，
 * 列表按层级和条目视图绑定器生成每一行。
 */
public interface IUMListView {
	void setListProperty(UMEventArgs args);

	String getListProperty(UMEventArgs args);

	IUMListItemViewBinder getItemViewBinder();

	IUMListItemViewBinder getItemViewBinder(int index);

	void addItemViewBinder(IUMListItemViewBinder binder);

	/** 第index行数据的层级 */
	int getLevel(int index);

	/** 第index行的视图，行内控件的绑定器加入binderGroup */
	View getItemView(int index, IBinderGroup binderGroup, int dataIndex);
}
