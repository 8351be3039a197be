/*
 * Expands every "#{key}" placeholder in a string. Each round takes the first remaining
 * placeholder, picks a resolver by the key's case-insensitive prefix, and replaces all copies of
 * that placeholder text with the resolved value. Resolvers read cursor positions, intent extras,
 * control properties, string resources, application values and asset or server paths from the
 * activity; keys with no known prefix are looked up in a context. Each resolver returns the whole
 * rewritten string, so the loop rescans from the start after every replacement and stops after 100
 * rounds. No state is kept between calls.
 */
package com.galnovex.uap.um.lexer;

import android.content.res.AssetManager;
import android.view.View;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.core.ICursor;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.core.nativeweb.NativeWebHelper;
import com.galnovex.uap.um.core.nativeweb.NativeWebProject;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.ServiceRuntime;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class UMParser {
	/**
	 * Matches "#{", then one or more characters other than '#', '{' and '}', then "}". For example
	 * "a#{res.title}b" matches "#{res.title}", while "#{}" and nested braces match nothing.
	 */
	protected static final Pattern pExpr = Pattern.compile("\\#{1}\\{{1}[^#{}]+\\}{1}");
	private static final String ResBegin = "res.";
	private static final String AppBegin = "app.";
	private static final String PlugBegin = "plug.";
	private static final String CtlBegin = "ctl.";
	private static final String ControlBegin = "control.";
	private static final String CursorBegin = "cursor.";
	private static final String ElementBegin = "element.";

	/**
	 * 分析一个字符表达式
	 * 
	 * @param expr
	 */
	public String parseExpr(String expr, UMActivity activity) {
		Matcher m;
		String strKey = "";
		String innerTxt = "";
		int i = 0;

		// The matcher is rebuilt on the rewritten string each round. If a resolver leaves the
		// placeholder in place, for example when the activity is null, the same match is found
		// again until the cap of 100 rounds ends the loop.
		for (m = pExpr.matcher(expr); m.find() && i < 100; m = pExpr.matcher(expr), i++) {
			// 去表达式
			innerTxt = m.group();
			// 去#{}符号
			strKey = innerTxt.substring(2, innerTxt.length() - 1);

			// Prefixes are tested on the lowercased key, so "Cursor.list" is handled like
			// "cursor.list"; for "#{plug.order.id}" the key is "plug.order.id".
			if (strKey.toLowerCase().startsWith(CursorBegin)) {
				expr = parseCursorExpr(innerTxt, strKey, expr, activity);

			} else if (strKey.toLowerCase().startsWith(PlugBegin)) {

				expr = parsePlugExpr(innerTxt, strKey, expr, activity);

			} else if (strKey.toLowerCase().startsWith(ControlBegin) || strKey.toLowerCase().startsWith(CtlBegin)) {

				expr = parseCtlExpr(innerTxt, strKey, expr, activity);

			} else if (strKey.toLowerCase().startsWith(ResBegin)) {

				expr = parseResExpr(innerTxt, strKey, expr, activity);

			} else if (strKey.toLowerCase().startsWith(AppBegin)) {

				expr = parseAppExpr(innerTxt, strKey, expr, activity);

			} else if (strKey.toLowerCase().startsWith(ElementBegin)) {

				expr = parseElementExpr(innerTxt, strKey, expr, activity);

			} else if (strKey.equals("CONTEXT")) {// 内置常量特殊处理
				expr = expr.replace(innerTxt, activity.getUMContext().toString());
			}

			else {

				expr = expr.replace(innerTxt, activity.getUMContext().getString(strKey));

			}

		}

		return expr;
	}

	/**
	 * Strips "control." or "ctl." and expects exactly "controlId.property". For example
	 * "ctl.name.value" splits into "name" and "value"; any other dot count or an unknown control
	 * gives an empty string.
	 */
	private String parseCtlExpr(String innerTxt, String key, String expr, UMActivity activity) {
		if (activity == null) {
			return expr;
		}
		String argv = "";
		String strKey;
		View ctl;

		if (key.toLowerCase().startsWith(ControlBegin))
			strKey = key.substring(ControlBegin.length());
		else
			strKey = key.substring(CtlBegin.length());

		String[] strArray = strKey.split("\\.");

		if (strArray.length == 2) {

			ctl = activity.getControl(strArray[0]);

			if (ctl != null) {
				// Third-party controls report their own properties; other views are read through
				// the attribute helper.
				if (ctl instanceof UMThirdControl)
					argv = ((UMThirdControl) ctl).getProperty(strArray[1]);
				else
					argv = UMAttributeHelper.getProperty(ctl, strArray[1]);
			}
		}

		expr = expr.replace(innerTxt, argv);

		return expr;
	}

	/**
	 * Strips "app." and substitutes the application value for the rest, e.g. "app.version" looks
	 * up "version".
	 */
	private String parseAppExpr(String innerTxt, String key, String expr, UMActivity activity) {

		if (activity == null) {
			return expr;
		}
		String strKey;
		strKey = key.substring(AppBegin.length());

		ApplicationContext app = ApplicationContext.getCurrent(activity);

		expr = expr.replace(innerTxt, app.getValue(strKey));

		return expr;
	}

	/**
	 * No null check on the activity here. "maserver" resolves to the service host; outside native
	 * web, "assetpath" resolves to the asset URL and other keys to an empty string.
	 */
	private String parseElementExpr(String innerTxt, String key, String expr, UMActivity activity) {

		String strKey = key.substring(ElementBegin.length());

		String strVal = "";

		if (strKey.equalsIgnoreCase("maserver")) {

			strVal = ServiceRuntime.getHostEx(activity);
		}
		// 如果是native web，则嵌入素材使用assets方式
		if (UMActivity.isNativeWeb()) {
			NativeWebProject np = NativeWebHelper.getProject(NativeWebProject.PROJECT_NAME);

			String rest = expr.replace(innerTxt, "");
			// Drops the first character of what remains. For example "#{element.x}/img/a.png"
			// leaves "/img/a.png", so "img/a.png" is probed in the assets.
			String sFile = rest.length() > 0 ? rest.substring(1) : "";

			if (FileExists(activity, sFile)) {

				strVal = "file:///android_asset";
			}

			else if (np != null) {

				strVal = np.getAssetPath();

			}

		}

		else if (strKey.equalsIgnoreCase("assetpath")) {
			strVal = "file:///android_asset";

		}

		expr = expr.replace(innerTxt, strVal);

		return expr;
	}

	/**
	 * Probes an asset by opening and closing it; any exception from open or close yields false.
	 */
	private boolean FileExists(UMActivity activity, String sFile) {

		AssetManager assets = activity.getAssets();
		boolean bRet = false;
		try {
			InputStream inputStream = assets.open(sFile);
			inputStream.close();
			bRet = true;

		} catch (Exception e) {

		}
		return bRet;
	}

	private String parseResExpr(String innerTxt, String key, String expr, UMActivity activity) {
		if (activity == null) {
			return expr;
		}
		String argv = "";
		String strKey;
		strKey = key.substring(ResBegin.length());
		// 资源本地化
		int id = 0;

		// Looks up a string resource by name in the app's own package, e.g. "res.title" finds the
		// string named "title"; an unknown name gives 0 and so an empty replacement.
		id = activity.getResources().getIdentifier(strKey, "string", activity.getPackageName());

		if (id > 0) {
			try {

				argv = activity.getResources().getString(id);
			} catch (Exception e) {
				argv = "";
				// Logs the key, the full expression and the exception message under the class
				// name, then substitutes an empty string.
				Log.w("com.galnovex.uap.um.lexer.UMParser", "无效的res - " + strKey);
				Log.w("com.galnovex.uap.um.lexer.UMParser", expr);
				Log.w("com.galnovex.uap.um.lexer.UMParser", e.getMessage());

			}
		}

		expr = expr.replace(innerTxt, argv);

		return expr;
	}

	/**
	 * @param innerTxt
	 *            未分析解析前的原文
	 * @param expr
	 *            未解析的表达式
	 */
	private String parsePlugExpr(String innerTxt, String key, String expr, UMActivity activity) {

		if (activity == null) {
			return expr;
		}
		String argv = "";
		String strP;
		strP = key.substring(PlugBegin.length());

		String strBindfield = "";
		String strProperty = "";

		// For "plug.order.id", strP is "order.id" and p is 5, so the extra "order" is parsed as
		// JSON and its "id" read. With no dot, or a leading dot (p == 0), the whole rest is used
		// as the extra name.
		int p = strP.indexOf(".");

		if (p > 0) {

			strProperty = strP.substring(p + 1);

			strBindfield = strP.substring(0, p);

			XJSON xdata;
			try {
				xdata = new XJSON(getIntentString((UMActivity) activity, strBindfield));
				argv = xdata.getString(strProperty);

			} catch (JSONException e) {

				// A JSON failure leaves the replacement empty.
				e.printStackTrace();
			}

		} else {
			argv = getIntentString((UMActivity) activity, strP);
		}

		expr = expr.replace(innerTxt, argv);

		return expr;
	}

	/**
	 * Tries the intent extra first, then the activity's extra tag, and returns "" when both are
	 * null, so callers never get null.
	 */
	private String getIntentString(UMActivity activity, String strP) {
		String val = activity.getIntent().getStringExtra(strP);

		if (val == null) {
			val = activity.getExtraTagString(strP);
		}

		if (val == null) {
			return "";
		} else {

			return val;
		}

	}

	private String parseCursorExpr(String innerTxt, String key, String expr, UMActivity activity) {
		if (activity == null) {
			return expr;
		}
		String strP;
		String argv;
		strP = key.substring(CursorBegin.length());

		String strCursorId = "";
		String strProperty = "";

		int p = strP.indexOf(".");

		// For "cursor.list.index", the id is "list" and the property is "index"; with no dot the
		// whole rest is the id and the property stays empty.
		if (p > 0) {
			strCursorId = strP.substring(0, p);
			strProperty = strP.substring(p + 1);
		} else
			strCursorId = strP;

		ICursor cursor = activity.getCursor(strCursorId);

		// An unknown cursor throws an Error, which aborts the whole parse rather than substituting
		// an empty string.
		if (cursor == null)
			throw new Error("Cursor " + strCursorId + " not found.");

		// "path" gives the array path, "index" the current index, and anything else, including no
		// property, gives both as e.g. "items[3]".
		if (strProperty.equalsIgnoreCase("path"))
			argv = cursor.getArrayPath();
		else if (strProperty.equalsIgnoreCase("index"))
			argv = cursor.getCurrentIndex() + "";
		else
			argv = cursor.getArrayPath() + "[" + cursor.getCurrentIndex() + "]";

		expr = expr.replace(innerTxt, argv);
		return expr;
	}

	/**
	 * Same loop as above, but "CONTEXT" and unprefixed keys resolve against the given accessor,
	 * and it returns the input unchanged when that accessor is null. There is no control branch,
	 * so "ctl." and "control." keys go to the accessor lookup.
	 */
	public String parseExpr(String strExpr, IUMContextAccessor ctx, UMActivity activity) {
		Matcher m;
		String strKey = "";
		String innerTxt = "";
		if (ctx == null)
			return strExpr;
		int i = 0;

		for (m = pExpr.matcher(strExpr); m.find() && i < 100; m = pExpr.matcher(strExpr), i++) {
			// 去表达式
			innerTxt = m.group();
			// 去#{}符号
			strKey = innerTxt.substring(2, innerTxt.length() - 1);

			if (strKey.toLowerCase().startsWith(CursorBegin)) {
				strExpr = parseCursorExpr(innerTxt, strKey, strExpr, activity);

			} else if (strKey.toLowerCase().startsWith(PlugBegin)) {

				strExpr = parsePlugExpr(innerTxt, strKey, strExpr, activity);

			} else if (strKey.toLowerCase().startsWith(ResBegin)) {

				strExpr = parseResExpr(innerTxt, strKey, strExpr, activity);

			} else if (strKey.toLowerCase().startsWith(AppBegin)) {

				strExpr = parseAppExpr(innerTxt, strKey, strExpr, activity);

			} else if (strKey.toLowerCase().startsWith(ElementBegin)) {

				strExpr = parseElementExpr(innerTxt, strKey, strExpr, activity);

			} else if (strKey.equals("CONTEXT")) {// 内置常量特殊处理
				strExpr = strExpr.replace(innerTxt, ctx.toString());
			}

			else {

				try {

					Object obj = ctx.getValue(strKey);

					// A null value or a JSON failure substitutes an empty string.
					if (obj != null)
						strExpr = strExpr.replace(innerTxt, obj.toString());
					else
						strExpr = strExpr.replace(innerTxt, "");

				} catch (JSONException e) {
					strExpr = strExpr.replace(innerTxt, "");
				}

			}
		}

		return strExpr;
	}

}
