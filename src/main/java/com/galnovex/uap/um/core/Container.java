/*
 * Turns page actions into JavaScript calls on a JSCore web view. exec merges the event arguments
 * into the activity's context "parameter" object, which is shared state it changes. It then moves
 * a literal found in parentheses out of the expression into args "param", builds a $router.eval
 * call (or $router.debug in debug mode), and loads it as a javascript: URL.
 */
package com.galnovex.uap.um.core;

import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.log.ULog;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Container {
	/**
	 * Matches "(", then non-whitespace characters, then ")". Because the match is greedy,
	 * "f(1)(2)" gives "(1)(2)", and an argument containing a space never matches.
	 */
	protected static final Pattern pExpr = Pattern.compile("\\({1}[\\S]+\\){1}");
	private static final String PARAMETER = "parameter";
	private UMActivity context = null;
	private JSCore jsCore = null;

	public Container(UMActivity ctx, IPageFinish callBack) {
		context = ctx;
		jsCore = new JSCore(ctx, callBack);
	}

	/**
	 * The activity serves as its own page callback.
	 */
	public Container(UMActivity activity) {
		this(activity, activity);
	}

	public void loadUrl(String url, IPageFinish callback) {
		jsCore.loadUrl(url, callback);
	}

	public void exec(String actionId, String jsExpr, String requestid,
			UMEventArgs args) {
		if (Common.isEmpty(jsExpr))
			return;
		// The arguments are merged into the context before __actionid is added, so that marker
		// never reaches the stored parameter.
		loadParameter(args);
		args.put("__actionid", actionId);
		String volt = jsExpr.trim();
		execJsmethod(volt, requestid, args.toJSONObject());
	}

	public void exec(String jsExpr, String requestid, UMEventArgs args) {
		exec("noaction", jsExpr, requestid, args);
	}

	/**
	 * 构造并执行js代码，考虑存在debug情况<br>
	 * 
	 * <pre>
	 * 构造标准调用表达式:
	 * $router.eval(命名空间.控制器, js表达式, umcontext, requestid, 参数)，
	 * debug的情况需要多一个debugInfo(json)
	 * 调用webview的loadUrl方法
	 * </pre>
	 */
	private void execJsmethod(String jsExpr, String requestid, JSONObject args) {
		if (context == null)
			return;
		String ctrl = context.getNameSpace();
		String action = context.getControllerName();
		String umContext = "{}";
		if (args == null) {
			args = new JSONObject();
		}

		// With "noaction", umContext stays "{}". Any other action id sends the full context and
		// removes the marker, so the script never sees it.
		String actionid = args.optString("__actionid", "");
		if (!actionid.equalsIgnoreCase("noaction")) {
			umContext = getContextData();
			args.remove("__actionid");
		}

		// 取jsExpr是否带参数
		jsExpr = getJSParameter(jsExpr, args);

		// For jsExpr "save('a')" this produces
		// $router.eval("ns.ctrl","save()",{ctx},"req",{"param":"a",...}).
		String formatString = StringFormat.format(
				"$router.eval(\"{0}.{1}\",\"{2}\",{3},\"{4}\",{5})", ctrl,
				action, jsExpr, umContext, requestid, args.toString());

		if (UMPDebugClient.isDebug())
			formatString = runDebug(jsExpr, requestid, args, ctrl, action,
					getContextData(), formatString);
		else
			ULog.logJSDebug(formatString.toString());

		// The call is always delivered as a javascript: URL, in both debug and normal mode.
		jsCore.loadUrl("javascript:" + formatString.toString());
	}

	/**
	 * 从js表达式中取括号内的参数，放到参数集的param项中<br>
	 * 
	 * <pre>
	 * 	1. 参数长度大于等于2且首尾都是单引号或双引号时，去掉引号
	 * 	2. 返回js表达式，参数位置用()占位
	 * </pre>
	 * 
	 * @param jsExpr
	 * @param args
	 * @return
	 * 
	 */
	private String getJSParameter(String jsExpr, JSONObject args) {
		String rst = jsExpr;
		Matcher mc = pExpr.matcher(jsExpr);

		while (mc.find()) {
			String string = mc.group();
			// "()" carries no argument, so it is skipped and the expression is left unchanged.
			if (string.length() <= 2)
				continue;
			// 取出参数
			String p = string.substring(1, string.length() - 1).trim();
			String quota = "\"";
			boolean isQuota = (p.length() >= 2 && p.startsWith("'") && p
					.endsWith("'"))
					|| (p.length() >= 2 && p.startsWith(quota) && p
							.endsWith(quota));
			if (isQuota)
				p = p.substring(1, p.length() - 1);

			try {
				args.put("param", p);
			} catch (JSONException e) {

			}
			// Each pass replaces inside the original jsExpr, so with several matches rst and param
			// reflect only the last one.
			rst = jsExpr.replace(string, "()");
		}
		return rst;
	}

	/**
	 * Returns "{}" when the activity has no context or when the context prints as empty.
	 */
	private String getContextData() {
		String umContext;
		XJSON c = context.getUMContext();
		umContext = "{}";
		if (c != null)
			umContext = c.toString();

		if (Common.isEmpty(umContext)) {
			umContext = "{}";
		}
		return umContext;
	}

	/**
	 * Stores the equivalent eval string under "js" in DebugMgr, keyed by a random id, and returns
	 * the $router.debug call carrying that id. If a JSONException occurs, the formatString passed
	 * in is returned.
	 */
	private String runDebug(String jsExpr, String requestid, JSONObject args,
			String ctrl, String action, String umContext, String formatString) {
		try {
			String debugId = UUID.randomUUID().toString();
			JSONObject debugInfo = new JSONObject();
			debugInfo.put("id", debugId);

			// 调用
			formatString = StringFormat.format(
					"$router.debug(\"{0}.{1}\",\"{2}\",{3},\"{4}\",{5}, {6})",
					ctrl, action, jsExpr, umContext, requestid,
					args.toString(), debugInfo.toString());

			String s = StringFormat.format(
					"$router.eval(\"{0}.{1}\",\"{2}\",{3},\"{4}\",{5})", ctrl,
					action, jsExpr, umContext, requestid, args.toString());
			debugInfo.put("js", s);

			DebugMgr.getInstance().Add(debugId, debugInfo);
		} catch (JSONException e) {
			ULog.logJS_D("jsonException debug:" + e.getMessage());
			e.printStackTrace();
		}
		return formatString;
	}

	private XJSON loadParameter(UMEventArgs args) {
		XJSON context2 = context.getUMContext();
		// getUMContext must return non-null here, unlike in getContextData, which checks for null.
		JSONObject parameter = context2.optJSONObject(PARAMETER);
		// 如果本身parameter有属性，合并
		parameter = getParameter(args, parameter);
		context2.setValue(PARAMETER, parameter);
		return context2;
	}

	private JSONObject getParameter(UMEventArgs args, JSONObject parameter) {
		if (parameter == null) {
			parameter = new JSONObject();
		}
		// Each value is stored as a string, and keys already in the parameter object are
		// overwritten.
		for (String key : args.keySet()) {
			try {
				parameter.put(key, args.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return parameter;
	}

	public void call(String code) {
		jsCore.call(code);
	}

	public void destroy() {
		jsCore.destroy();

	}

	public android.view.View getView() {
		return jsCore.getView();
	}
}
