/*
 * Keeps script-call debug records in two JSON maps keyed by id: every registered record, and the
 * records currently running. While a record is running, addUIMetaData nests each property value
 * under its debug_UIMetaData, grouped by control id. Both maps are returned directly, so callers
 * that move records between them change this shared state.
 */
package com.galnovex.uap.um.core;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脚本调试记录：调试模式下Container为每次脚本调用登记一条记录（id、js）；
 * UMJS.debug("begin")把记录放入运行中集合，运行期间读取的控件属性记入其debug_UIMetaData，
 * UMJS.debug("end")输出并移除。
 */
public class DebugMgr {
	private static final String UI_META_DATA = "debug_UIMetaData";
	private static DebugMgr instance = null;
	private final JSONObject allDebugs = new JSONObject();
	private final JSONObject runningDebugs = new JSONObject();

	public static synchronized DebugMgr getInstance() {
		if (instance == null)
			instance = new DebugMgr();
		return instance;
	}

	/** 登记一条调试记录 */
	public void Add(String id, JSONObject debugInfo) {
		try {
			allDebugs.put(id, debugInfo);
		} catch (JSONException e) {
			// id为null时不登记
		}
	}

	/** 向每条运行中的调试记录写入控件属性值：debug_UIMetaData.控件id.属性 = 值 */
	public void addUIMetaData(String controlid, String property, String value)
			throws JSONException {
		// Every running record gets the value, and nothing is written when none are running. For
		// example, addUIMetaData("btn", "text", "OK") sets debug_UIMetaData.btn.text = "OK" in
		// each running record.
		Iterator<String> ids = runningDebugs.keys();
		while (ids.hasNext()) {
			JSONObject debug = runningDebugs.optJSONObject(ids.next());
			if (debug == null)
				continue;
			JSONObject meta = debug.optJSONObject(UI_META_DATA);
			// The meta object and the per-control object are created on first use. A later write
			// to the same control and property overwrites the earlier value.
			if (meta == null) {
				meta = new JSONObject();
				debug.put(UI_META_DATA, meta);
			}
			JSONObject control = meta.optJSONObject(controlid);
			if (control == null) {
				control = new JSONObject();
				meta.put(controlid, control);
			}
			control.put(property, value);
		}
	}

	public JSONObject getAllDebugs() {
		return allDebugs;
	}

	public JSONObject getRunningDebugs() {
		return runningDebugs;
	}
}
