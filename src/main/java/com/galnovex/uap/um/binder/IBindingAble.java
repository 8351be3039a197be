/*
 * Control that exposes and accepts its data binder.
 */
package com.galnovex.uap.um.binder;

/**
 * 可绑定数据的控件。
 */
public interface IBindingAble {
	IBinder getBinder();

	IBinder getBinder(boolean create);

	void setBinder(IBinder binder);
}
