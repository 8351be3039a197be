/*
 * Routes actions to the UMActivity they belong to: exec logs a generated action and first collects
 * control values, while execView finds the activity that owns a view and runs the action there,
 * with that view as sender.
 */
package com.galnovex.uap.um.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.log.ULog;

/**
 * 动作处理器：生成的窗口代码在每个action开头调用exec，控件事件经execView交给所在窗口执行。
 */
public class ActionProcessor {

	/**
	 * 生成的action方法开头调用：记录该action，并在窗口自动收集时先把控件值收集回上下文，
	 * 使随后的服务调用看到界面上的当前值。
	 */
	public static void exec(UMActivity act, String actionId, UMEventArgs e) {
		if (act == null)
			return;
		ULog.logAction(actionId, null, e);
		if (act.isAutoCollect()) {
			act.dataCollect();
		}
	}

	/**
	 * 由控件所在的UMActivity执行action（脚本、服务或action方法），sender为该控件。
	 * 参数为null时使用绑定到该窗口的空参数集。
	 */
	public static void execView(View view, String action, UMEventArgs e) {
		if (TextUtils.isEmpty(action))
			return;
		// An activity already bound to the event arguments takes precedence over the one found
		// from the view's context.
		UMActivity act = e != null ? e.getUMActivity() : null;
		if (act == null)
			act = getActivity(view);
		if (act == null)
			return;
		if (e == null)
			e = UMEventArgs.obtain(act);
		act.run(action, e, view);
	}

	/** 取得绑定到控件所在窗口的空参数集 */
	public static UMEventArgs getUMEventArgs(View view) {
		return UMEventArgs.obtain(getActivity(view));
	}

	private static UMActivity getActivity(View view) {
		if (view == null)
			return null;
		Context ctx = view.getContext();
		// Unwraps context wrappers until a UMActivity turns up; if the chain holds none, the
		// result is null and execView does nothing.
		while (ctx instanceof ContextWrapper) {
			if (ctx instanceof UMActivity)
				return (UMActivity) ctx;
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		return null;
	}
}
