/*
 * Binder that holds other binders and binds or collects them together.
 */
package com.galnovex.uap.um.binder;

import java.util.Collection;

/**
 * 绑定器组：统一绑定、统一收集。
 */
public interface IBinderGroup extends IBinder {
	void addBinderToGroup(IBinder binder);

	void addBinderToGroup(int vid, IBinder binder);

	void bindingAll();

	void collectAll();

	Collection<IBinder> values();
}
