/*
 * Delivers results of runtime service calls and dispatches service calls by reflection.
 * execCallBack sends the event args to a ServiceCallback stored under "callback_object", or else
 * runs a named script callback on the owning UMActivity. enterService and exitService log start
 * and end markers. runService logs the path, splits it at the first dot into class and method, and
 * invokes a public method of that class in this package that takes UMEventArgs.
 */
package com.galnovex.uap.um.runtime;

import android.text.TextUtils;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.service.ServiceCallback;

import java.lang.reflect.Method;

public class RTHelper {
	/**
	 * 运行时的回调函数 callback_object --服务回调对象 callback --回调函数处理
	 * */
	public static void execCallBack(UMEventArgs args) {
		// A ServiceCallback takes priority; when one is present, the named callback below is never
		// run.
		if (args.containkey("callback_object")) {
			Object callback_object = args.get("callback_object");
			if (callback_object instanceof ServiceCallback) {
				ServiceCallback serviceCallback = (ServiceCallback) callback_object;
				// A status of "error" passes the "statuscode" value (empty if absent) to error;
				// any other status passes all args as JSON to execute.
				if (args.getString("status").equals("error")) {
					serviceCallback.error("code",
							args.getString("statuscode", ""));

				} else {
					serviceCallback.execute(args.toJSONObject());
				}
				// "status" is removed only on the ServiceCallback path.
				args.remove("status");
				return;
			}
		}

		String callback = args.getString("callback", "");
		String SummerExposedJs = args.getString("SummerExposedJs", "false");
		// A missing "SummerExposedJs" flag defaults to "false", so only an explicit "true"
		// suppresses the callback.
		if (!TextUtils.isEmpty(callback) && !SummerExposedJs.equals("true")) {
			args.remove("SummerExposedJs");// 移除
			UMActivity ctx = args.getUMActivity();
			if (ctx == null) {
				Log.e("RThelper", "ctx is null");
				return;
			}
			ctx.run(callback, args);
		}
		return;
	}

	public static void enterService(Class myclass, String methodName,
			UMEventArgs e) {
		ULog.logService("[start]" + myclass.getName() + "." + methodName, e);
	}

	public static void exitService(Class myclass, String methodName,
			UMEventArgs e) {
		ULog.logService("[end]" + myclass.getName() + "." + methodName, e);
	}

	public static String runService(String path, UMEventArgs e) {
		ULog.logService(path, e);
		// 得到路径注入 地址为:a.b.c
		int index = path.indexOf('.');
		// a
		String className = path.substring(0, index);
		// 剩余路径名
		String methodName = path.substring(index + 1);
		// For example, "Login.doIt" resolves to class com.galnovex.uap.um.runtime.Login and method
		// "doIt"; with several dots, everything after the first one becomes the method name.
		try {
			Class c = Class.forName("com.galnovex.uap.um.runtime." + className);

			Method method = c.getMethod(methodName, new Class[] { UMEventArgs.class });
			// Passing the Class object as the receiver only works because a static method ignores
			// its receiver.
			Object invoke = method.invoke(c, e);
			if (invoke != null) {
				return invoke.toString();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// "VOID" is returned for a null result and for any reflection failure.
		return "VOID";
	}
}
