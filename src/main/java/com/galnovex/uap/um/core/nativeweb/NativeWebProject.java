/*
 * Parsed form of a project description: the appid, an optional start page, page definitions in the
 * order the JSON yields them, and a resource list. It also holds a local asset path that
 * NativeWebHelper.downloadImages fills in later.
 */
package com.galnovex.uap.um.core.nativeweb;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态窗口工程（native web）。工程描述为JSON：
 * 
 * <pre>
 * {
 *   "appid": "demo",
 *   "start": "main",                        // 可选，缺省为第一个页面
 *   "views": {
 *     "main": {"controller": "http://host/demo/main.js", "dsl": "http://host/demo/main.xml"}
 *   },
 *   "resource": ["http://host/demo/logo.png"]   // 可选，注册时下载到本地的图片等资源
 * }
 * </pre>
 */
public class NativeWebProject {
	/** 当前动态窗口所属工程的appid */
	public static String PROJECT_NAME = "";
	/** 未指定页面时打开工程的起始页 */
	static final String AUTO_START_PAGE = "nativeweb_auto_start_page";

	private String appId = "";
	private String start = "";
	/**
	 * A LinkedHashMap keeps insertion order, so the "first page" is the first key the JSONObject
	 * iterator returned.
	 */
	private final Map<String, NativeWebViewDefine> views = new LinkedHashMap<String, NativeWebViewDefine>();
	private JSONArray resource = new JSONArray();
	private String assetPath = "";

	public static NativeWebProject parseJSONObject(JSONObject json) {
		NativeWebProject p = new NativeWebProject();
		// Missing fields fall back to an empty string or an empty array, never to null. A views
		// entry that is not an object is skipped, and a missing controller or dsl becomes "".
		p.appId = json.optString("appid", "");
		p.start = json.optString("start", "");
		JSONObject vs = json.optJSONObject("views");
		if (vs != null) {
			Iterator<String> keys = vs.keys();
			while (keys.hasNext()) {
				String page = keys.next();
				JSONObject v = vs.optJSONObject(page);
				if (v != null) {
					p.views.put(page, new NativeWebViewDefine(v.optString("controller", ""),
							v.optString("dsl", "")));
				}
			}
		}
		JSONArray res = json.optJSONArray("resource");
		if (res != null)
			p.resource = res;
		return p;
	}

	/** 取页面定义；起始页名取"start"指定的页面或第一个页面；没有时返回null */
	public NativeWebViewDefine getView(String page) {
		// The start-page name selects the page named by "start" if it exists, otherwise the first
		// page. For example, a start of "main" that is absent from views gives the first defined
		// page, and an empty views gives null.
		if (AUTO_START_PAGE.equals(page)) {
			if (views.containsKey(start))
				return views.get(start);
			return views.isEmpty() ? null : views.values().iterator().next();
		}
		return views.get(page);
	}

	public String getAppId() {
		return appId;
	}

	/** 资源地址列表 */
	public JSONArray getResource() {
		return resource;
	}

	/** 本地资源目录的file://地址（不带末尾的/），注册后可用 */
	public String getAssetPath() {
		return assetPath;
	}

	/**
	 * Package-private, so only code in this package, such as downloadImages, sets it.
	 */
	void setAssetPath(String path) {
		assetPath = path;
	}
}
