/*
 * Binder group that keeps its binders in add order, skipping null and duplicates, and runs
 * dataBinding or dataCollect over each. It has no data source of its own, so getValue returns null
 * and the group-level binding and collecting just fan out to the members.
 */
package com.galnovex.uap.um.binder;


import com.galnovex.uap.um.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 绑定器组的简单实现：按加入顺序保存绑定器，逐个绑定、逐个收集。
 */
public class SimpleBinderGroup extends UMBinder implements IBinderGroup {
	private static final String TAG = "SimpleBinderGroup";
	private final List<IBinder> mBinders = new ArrayList<IBinder>();

	public SimpleBinderGroup() {
		super(null);
		setAutoCollect(false);
	}

	@Override
	public void addBinderToGroup(IBinder binder) {
		if (binder != null && !mBinders.contains(binder))
			mBinders.add(binder);
	}

	/**
	 * vid is ignored; the binder is added like any other.
	 */
	@Override
	public void addBinderToGroup(int vid, IBinder binder) {
		addBinderToGroup(binder);
	}

	/** 一个绑定器出错不影响其余的绑定器 */
	@Override
	public void bindingAll() {
		// Iterating a copy lets a binder add to the group while binding without a
		// ConcurrentModificationException.
		for (IBinder binder : new ArrayList<IBinder>(mBinders)) {
			try {
				binder.dataBinding();
			} catch (Exception e) {
				Log.e(TAG, "dataBinding failed - " + fieldOf(binder), e);
			}
		}
	}

	@Override
	public void collectAll() {
		for (IBinder binder : new ArrayList<IBinder>(mBinders)) {
			// Unlike bindingAll, one failing collect stops the loop and its exception reaches the
			// caller.
			binder.dataCollect();
		}
	}

	@Override
	public Collection<IBinder> values() {
		// Returns the live list, so changes made through it go straight into the group.
		return mBinders;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public void dataBinding() {
		bindingAll();
	}

	@Override
	public void dataCollect() {
		collectAll();
	}

	/** 只收集绑定到该字段的绑定器 */
	@Override
	public void dataCollect(String field) {
		for (IBinder binder : new ArrayList<IBinder>(mBinders)) {
			// Matches on each binder's current bind field, so a null field or a field no binder
			// uses collects nothing.
			if (field != null && field.equals(fieldOf(binder)))
				binder.dataCollect();
		}
	}

	private static String fieldOf(IBinder binder) {
		BindInfo info = binder.getBindInfo();
		return info == null ? null : info.getBindField();
	}
}
