/*
 * Script-callable services that read and change the activity's JSON context. The row helpers mark
 * a JSON object under a node path with a generated recid, a version and a status. The cursor
 * helpers move a named cursor over an array path and then rebind all views. The remaining services
 * set values, copy filtered arrays into the context, or store a result tag. Each service takes
 * UMEventArgs, most announce themselves through RTHelper.enterService and validate required keys
 * with check, and all work on the UMActivity the args carry; several end by running the callback
 * named in the args.
 */
package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.ICursor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.log.Log;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * $OverView$ 上下文对象操作库函数。
 * 
 */
public class UMCtx {

	/**
	 * Puts a new row object at the path in "node" with a fresh id, version -1 and status AddNew,
	 * then writes the context back to the activity so it holds the change.
	 */
	public static void addRow(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "addRow", args);

		args.check("node");

		UMActivity umw = args.getUMActivity();
		String key = args.getString("node");
		XJSON ctx = umw.getUMContext();
		try {
			JSONObject jo = new JSONObject();
			jo.put(IDField, genericId());// 生成ID
			jo.put(VERSION, -1);
			jo.put(STATUS, "AddNew");
			ctx.setValue(key, jo);
		} catch (Exception ex) {
			// Any failure, including a JSON error from put, is rethrown wrapped in an unchecked
			// Error.
			throw new Error(ex);
		}
		umw.setUMContext(ctx);
	}

	/**
	 * Returns the string form of "expr", falling back to "default" and then to the empty string;
	 * the raw value is fetched separately only to log it beside the result.
	 */
	public static String getValue(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "getValue", args);
		String defaultValue = args.getString("default", "");
		String rt = args.getString("expr", defaultValue);
		Object o = args.getValue("expr");
		String title = o == null ? "" : o.toString();
		Log.d("UMCtx.getValue", title + "--->" + rt);
		return rt;
	}

	private static final String IDField = "recid";
	private static final String VERSION = "versionno";
	private static final String STATUS = "status";

	/**
	 * One generator shared by every genericId call.
	 */
	static Random random = new Random();

	/**
	 * Adds the absolute value of a random long to the current time in milliseconds; for example a
	 * random -7 at time 1000 gives 1007.
	 */
	static long genericId() {
		long v1 = random.nextLong();
		v1 = v1 < 0 ? 0 - v1 : v1;
		long v2 = System.currentTimeMillis();
		return v1 + v2;
	}

	/**
	 * Marks the row at "node" as Deleted in place, so the row stays in the context; a missing node
	 * leaves jo null, put then throws, and the failure is rethrown as an Error.
	 */
	public static void deleteRow(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "deleteRow", args);
		args.check("node");

		UMActivity umw = args.getUMActivity();
		XJSON ctx = umw.getUMContext();
		try {
			JSONObject jo = (JSONObject) ctx.getValue(args.getString("node"));
			jo.put(STATUS, "Deleted");
		} catch (Exception ex) {
			throw new Error(ex);
		}
		umw.setUMContext(ctx);
	}

	/**
	 * Marks an existing row at "node" as Modified, or creates it through addRow with status AddNew
	 * when the path holds nothing.
	 */
	public static void editRow(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "editRow", args);
		args.check("node");

		UMActivity umw = args.getUMActivity();
		XJSON ctx = umw.getUMContext();
		try {
			JSONObject jo = (JSONObject) ctx.getValue(args.getString("node"));
			if (jo == null) {
				// 添加数据。
				UMCtx.addRow(args);
			} else {
				jo.put(STATUS, "Modified");
			}
		} catch (Exception ex) {
			throw new Error(ex);
		}
		// Runs after both branches; when addRow ran, it has already written the context back once.
		umw.setUMContext(ctx);
	}

	/**
	 * Moves the cursor named by "cursor" to index 0 and rebinds all views, and dataBind also picks
	 * up an optional "callback".
	 */
	public static void moveFirst(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "moveFirst", args);
		args.check("cursor");

		UMActivity uma = args.getUMActivity();
		ICursor c = uma.getCursor(args.getString("cursor"));
		c.setCurrentIndex(0);
		UMCtx.dataBind(args);
	}

	public static void movePrev(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "movePrev", args);
		args.check("cursor");

		UMActivity uma = args.getUMActivity();
		ICursor c = uma.getCursor(args.getString("cursor"));
		// This method does no bounds check of its own before stepping back.
		c.prev();
		UMCtx.dataBind(args);
	}

	public static void moveLast(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "moveLast", args);
		args.check("cursor");

		UMActivity uma = args.getUMActivity();
		ICursor c = uma.getCursor(args.getString("cursor"));
		JSONArray array;
		try {
			// The cursor's array path must resolve to a JSONArray; an empty array gives index -1.
			array = (JSONArray) uma.getUMContext().getValue(c.getArrayPath());
			c.setCurrentIndex(array.length() - 1);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON lookup failure is printed and turned into an Error naming the path that
			// failed.
			throw new Error("无效的数据路径 - " + c.getArrayPath());
		}
		UMCtx.dataBind(args);
	}

	public static void moveNext(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "moveNext", args);
		args.check("cursor");

		UMActivity uma = args.getUMActivity();
		ICursor c = uma.getCursor(args.getString("cursor"));
		// After advancing, the cursor's current path must still resolve to an object; a missing
		// value, a non-object or a failed lookup pulls the cursor back to the last row.
		c.next();
		try {
			JSONObject o = (JSONObject) uma.getUMContext().getValue(c.getPath());
			if (o == null)
				throw new Exception("null");
		} catch (Exception ex) {
			// moveLast binds on its own, so on this path the views are bound twice.
			UMCtx.moveLast(args);
		}
		UMCtx.dataBind(args);
	}

	public static void dataBind(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "dataBind", args);

		UMActivity umw = args.getUMActivity();
		String callback = args.getString("callback");
		// The optional callback name is handed to the activity before bindingAll runs.
		umw.setmBindCallBack(callback);
		umw.bindingAll();
	}

	public static void dataCollect(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "dataCollect", args);
		UMActivity uma = args.getUMActivity();
		// Pulls the view values into the context through the activity, then runs the callback
		// given in args.
		uma.dataCollect();
		RTHelper.execCallBack(args);
	}

	public static String getResult(UMEventArgs args) {
		UMActivity uma = args.getUMActivity();

		// The result lives in the activity's extra tag "result", which setResult writes; neither
		// of these two methods calls enterService.
		return uma.getExtraTagString("result");
	}

	public static void setResult(UMEventArgs args) {
		UMActivity uma = args.getUMActivity();
		uma.setExtraTag("result", args.getString("result"));
	}

	/**
	 * Replaces the whole context with the JSON text in "context" and binds unless isDataBinding is
	 * false; on a JSONException the error is only printed and the callback is skipped.
	 */
	public static void setUMContext(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "setUMContext", args);
		UMActivity uma;
		try {
			uma = args.getUMActivity();
			uma.setUMContext(args.getString("context"), args
					.getBoolean("isDataBinding", true));
			RTHelper.execCallBack(args);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void setValue(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "setValue", args);
		args.check("expr");
		args.check("value");
		UMActivity uma = args.getUMActivity();
		String type = args.getString("valueDataType", "String");
		// The value stays a plain string unless valueDataType names JSONObject or JSONArray; bad
		// JSON text becomes an empty object or array instead of failing.
		Object o = args.getString("value", "");
		if (type.equalsIgnoreCase("JSONObject")) {
			try {
				o = new JSONObject(o.toString());
			} catch (Exception ex) {
				o = new JSONObject();
			}
		} else if (type.equalsIgnoreCase("JSONArray")) {
			try {
				o = new JSONArray(o.toString());
			} catch (Exception ex) {
				o = new JSONArray();
			}
		}
		uma.getUMContext().setValue(args.getString("expr"), o);
		if (args.getBoolean("isDataBinding", true)) {
			uma.dataBinding();
		}
		RTHelper.execCallBack(args);
	}

	public static void setAppValue(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "setAppValue", args);
		ApplicationContext ctx = ApplicationContext.getCurrent(args
				.getUMActivity());
		// Copies every arg except containername (in any case) into the application context as a
		// string.
		for (String key : args.keySet()) {
			if (key.equalsIgnoreCase("containername"))
				continue;
			ctx.setValue(key, args.getString(key));
		}
		RTHelper.execCallBack(args);
		// Unlike the other services here, this one also reports its exit.
		RTHelper.exitService(UMCtx.class, "setAppValue", args);
	}

	public static void createCursor(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "createCursor", args);
		args.check("alias");
		args.check("arrayPath");

		UMActivity umw = args.getUMActivity();
		// Registers a cursor over the array at "arrayPath" under the name "alias", which the move
		// services look up later.
		ICursor c = umw.createCursor(args.getString("arrayPath"));
		umw.putCursor(args.getString("alias"), c);
	}

	/**
	 * Copies objects from the JSON array text in "from" into the context array at "object",
	 * keeping only those whose field matches an optional filter such as "type = A", which keeps
	 * rows whose optString("type") is "A". With append true (the default) matches go after the
	 * existing items; otherwise, or when the target is missing, a fresh array is used.
	 */
	public static void multiRefDataMapping(UMEventArgs args) {
		RTHelper.enterService(UMCtx.class, "multiRefDataMapping", args);

		String obj = args.getString("object");
		String where = args.getString("filter", "none");

		boolean append = args.getBoolean("append", true);

		String key = "";
		String value = "";
		if (!where.equals("none")) {
			int idx = where.indexOf("=");
			// A missing '=' or one at position 0 leaves no key, so the filter is rejected.
			if (idx < 1) {
				throw new Error("不正确的表示达，应该是xxx=yyy");
			}
			key = where.substring(0, idx).trim();
			value = where.substring(idx + 1).trim();
		}
		JSONArray array1;
		try {
			array1 = new JSONArray(args.getString("from"));
		} catch (JSONException ex) {
			// Unparseable "from" text ends the service quietly, leaving the context unchanged and
			// skipping the callback.
			return;
		}
		JSONArray array2 = args.getUMActivity().getUMContext().getJSONArray(
				obj);

		if (array2 == null || (append == false))
			array2 = new JSONArray();
		for (int i = 0; i < array1.length(); i++) {
			try {
				JSONObject o = array1.getJSONObject(i);
				if ((Common.isEmpty(key)) || o.optString(key).equals(value)) {
					array2.put(array2.length(), o);
				}
			} catch (Exception ex) {
				// An element that is not an object is printed and skipped, while the remaining
				// elements are still copied.
				ex.printStackTrace();
			}
		}
		args.getUMActivity().setValue(obj, array2);
		args.getUMActivity().dataBinding();
		RTHelper.execCallBack(args);
	}

}
