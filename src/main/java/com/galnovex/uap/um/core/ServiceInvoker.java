/*
 * Runs a named service by calling, through reflection, a method that takes UMEventArgs, and
 * returns its result as a string. Names are first looked up in the configure/services.xml asset,
 * which is loaded into a static map on the first lookup. Names not listed there are parsed as
 * class plus method. The JSON overloads build UMEventArgs and then go through run(String,
 * UMEventArgs). Failures are returned as message strings, except names with no dot, which throw
 * Error.
 */
package com.galnovex.uap.um.core;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;
import com.galnovex.uap.um.dsl.loader.ILoader;
import com.galnovex.uap.um.dsl.loader.TemplateLoader;
import com.galnovex.uap.um.log.ULog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要职责：服务调用器（类名+ 方法名格式）<br>
 * 被调用的方法参数为UMEventArgs，返回值转换为字符串<br>
 */
public class ServiceInvoker {
	/**
	 * Null until the first lookup; keyed by the name attribute, so a later entry with the same
	 * name replaces an earlier one.
	 */
	private static HashMap<String, ServiceInfo> mServiceCollection;

	/**
	 * 执行service，如配置文件提供，优先执行配置的<br>
	 * 
	 * @param service
	 * @return
	 */
	public static String run(String service, UMEventArgs args) {

		// 增加日志记录
		ULog.logService(service, args);
		// The activity is used only to open the assets on the first lookup.
		ServiceInfo si = getServiceConfigure(service, args.getUMActivity());
		if (si != null) {
			String call = si.getCls() + "." + si.getMethod();
			return runServiceByClassName(call, args);
		}
		return runServiceByClassName(service, args);
	}

	/**
	 * 利用反射调用服务
	 * 
	 * <pre>
	 * 服务名称无分隔符：格式异常
	 * 服务名称一个分隔符：com.galnovex.uap.um.runtime + 类名，后面为方法名
	 * 服务名称多个分隔符：最后一个分隔符前面为类名，后面为方法名
	 * </pre>
	 * 
	 * @param service
	 * @return
	 */
	private static String runServiceByClassName(String service,
			UMEventArgs args) throws Error {
		String cls = "";
		String fn = "";
		// "Util.now" becomes class com.galnovex.uap.um.runtime.Util with method now;
		// "com.demo.mvc.run" becomes class com.demo.mvc with method run.
		String[] array = service.split("\\.");
		switch (array.length) {
		case 0:
		case 1:
			throw new Error("服务名称格式异常 - " + service);
		case 2:
			cls = "com.galnovex.uap.um.runtime." + array[0];
			fn = array[1];

			break;
		default:
			fn = array[array.length - 1];
			cls = service.substring(0, service.length() - fn.length() - 1);
		}
		try {
			Class c = Class.forName(cls);

			// 反射调用
			java.lang.reflect.Method method = c.getMethod(fn,
					new Class[] { UMEventArgs.class });
			// The Class object is passed as the receiver, so only static methods can run
			// successfully; an instance method ends up in the generic catch below.
			Object result = method.invoke(c, new Object[] { args });
			String strResult = "";
			if (result == null) {
				strResult = "";
			} else
				strResult = result.toString();
			return strResult;
		} catch (InvocationTargetException exp) {
			// The message comes from the exception thrown inside the called method.
			return service + " 执行异常!\n" + exp.getCause().getMessage();
		} catch (Exception ex) {
			return "没有找到方法 - " + service + "\n" + ex.getMessage();
		}
	}

	/**
	 * 提供服务配置，只加载一次，如配置文件发生改变，则需要重新启动应用程序 全程只读模式。<br>
	 * 服务文件名称 configure/services.xml<br>
	 * 
	 * <services default-package="com.galnovex.uap.um.runtime">
	 * 
	 * <service name="" class="com.demo.mvc" method="run"></service>
	 * 
	 * 
	 * 
	 * </services>
	 * 
	 * @param name
	 * @param ctx
	 * @return
	 */
	private static synchronized ServiceInfo getServiceConfigure(String name,
			UMActivity ctx) {

		// The map is created before loading, so a failed load leaves it empty for good. Later
		// lookups then return null and fall back to parsing the name.
		if (mServiceCollection == null) {
			mServiceCollection = new HashMap<String, ServiceInfo>();
			synchronized (mServiceCollection) {
				try {
					loadConfigure(ctx);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return mServiceCollection.get(name);
	}

	private static synchronized void loadConfigure(Context ctx)
			throws IOException, TemplateLoaderException {
		ILoader loader = TemplateLoader.getLoader();
		InputStream is = ctx.getAssets().open("configure/services.xml");
		UNode root = loader.load(is);
		is.close();
		String defaultPackage = root.getAttributeValue("default-package",
				"com.galnovex.uap.um.runtime");
		for (UNode node : root.getChilds()) {
			ServiceInfo s = new ServiceInfo();
			s.setName(node.getAttributeValue("name", ""));
			s.setCls(node.getAttributeValue("class", ""));
			// A class with no dot, or one that starts with a dot, gets the default package added,
			// so "Demo" becomes com.galnovex.uap.um.runtime.Demo.
			if (s.getCls().indexOf(".") <= 0) {
				s.setCls(defaultPackage + "." + s.getCls());
			}

			s.setMethod(node.getAttributeValue("method", ""));
			mServiceCollection.put(s.getName(), s);
		}
	}

	/**
	 * 带多参数
	 * 
	 * @param ctx
	 * @param name
	 * @param params
	 * @return
	 */
	public static String run(UMActivity ctx, String name, String params) {
		if (ctx == null)
			return "error - ctx is null";
		JSONObject json = null;
		// Empty or invalid JSON becomes an empty object, so the service still runs with no
		// parameters.
		if (!TextUtils.isEmpty(params)) {
			try {
				json = new JSONObject(params);
			} catch (JSONException e) {
				json = new JSONObject();
			}
		} else {
			json = new JSONObject();
		}
		return run(ctx, name, json);
	}

	private static String run(UMActivity ctx, String name, JSONObject params) {
		if (TextUtils.isEmpty(name))
			return "error - no method";

		UMEventArgs uArgs = new UMEventArgs(ctx);
		// 转换
		uArgs.loadParameterFromJSONObject(params);
		// 执行
		return run(name, uArgs);
	}

	/**
	 * One configured entry: the service name and the class and method it maps to.
	 */
	private static class ServiceInfo {
		private String method = "";
		private String cls = "";
		private String name = "";

		public ServiceInfo() {

		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public String getCls() {
			return cls;
		}

		public void setCls(String cls) {
			this.cls = cls;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return StringFormat.format("{0}[{1}->{2}]", name, cls, method);
		}
	}
}
