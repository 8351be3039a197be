/*
 * Builds a request for the server and hands the reply back to the page. callAction and callService
 * each build a servicecontext object. Both then pass it to call, which wraps it with serviceid,
 * appcontext and deviceinfo and sends it through ServiceRuntime.callHttpRequest with a
 * ReplyCallback. ReplyCallback.execute uses unwrap to reach the reply body. It then calls
 * callback_object, or maps the result into the page context and runs the callback action. Each
 * public method does its work between RTHelper.enterService and RTHelper.exitService.
 */
package com.galnovex.uap.um.runtime;

import android.net.Uri;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.galnovex.uap.um.service.ServiceCallback;
import com.galnovex.uap.um.service.ServiceRuntime;
import com.galnovex.uap.um.service.SimpleServiceCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：UM服务端调用RT</br>
 * 功    能：callAction调用服务端控制器（viewid）的动作（action），callService调用服务端服务（serviceid）。
 * 请求经ServiceRuntime以表单tp、data发出，data为{serviceid, appcontext, servicecontext, deviceinfo}；
 * 回复{data}中的data按tp解码（des）后为{code, msg, resultctx}：code为"1"或没有code时以resultctx
 * （没有时为整个回复）回调，否则以code、msg报错。
 * <p>参数：accessurl（默认umserver/core/）、tp（默认none）、sync、timeout（秒）、
 * callback（动作）或callback_object（ServiceCallback）、error（动作）、
 * contextmapping（结果写入页面上下文的方式，见SimpleServiceCallback.syncContext；
 * 有callback_object时只在给出时写入）。</p>
 */
public class UMService {
	/** 设置程序保存的登录用户（user, passwd, token, isoffline） */
	public static final Uri URI_USER = Uri.parse("content://com.galnovex.uap.setting.provider/user/");

	private static final String DEFAULT_URL = "umserver/core/";
	private static final String COMMON_SERVICE = "umCommonService";
	private static final String CONTEXT_MAPPING = "contextmapping";
	/** 只给本端用、不发往服务端的参数 */
	private static final Set<String> LOCAL_KEYS = new HashSet<String>(Arrays.asList("accessurl", "tp", "sync",
			"timeout", "callback", "callback_object", "error", CONTEXT_MAPPING, "serviceid"));

	/** 调用服务端控制器的动作：viewid、action、params（JSON），其余参数并入params */
	public static String callAction(UMEventArgs args) {
		RTHelper.enterService(UMService.class, "callAction", args);
		args.check("viewid");
		args.check("action");
		UMActivity act = args.getUMActivity();
		JSONObject sc = new JSONObject();
		try {
			String viewid = args.getString("viewid");
			sc.put("viewid", viewid);
			sc.put("controllerid", viewid);
			sc.put("actionname", args.getString("action"));
			// Every action goes to the common service, and the action name travels separately;
			// callService puts its own serviceid here instead.
			sc.put("actionid", COMMON_SERVICE);
			sc.put("callback", args.getString("callback"));
			Object params = args.get("params");
			// params may be a JSONObject or JSON text, and either way it is reparsed into a new
			// object, so the arguments added below do not change the caller's value; text that is
			// not a JSON object throws here.
			JSONObject p = params == null ? new JSONObject() : new JSONObject(params.toString());
			// Entries already in params win: with params {"a":1} and an argument a=2, a stays 1.
			putParams(p, args, "viewid", "action", "params");
			sc.put("params", p);
			if (act != null)
				sc.put("context", new JSONObject(act.getUMContext().toString()));
		} catch (JSONException e) {
			throw new Error("参数不是JSON对象 - params:" + args.getString("params"));
		}
		String ret = call(args, COMMON_SERVICE, sc);
		RTHelper.exitService(UMService.class, "callAction", args);
		return ret;
	}

	/** 调用服务端服务serviceid，其余参数作为服务参数 */
	public static String callService(UMEventArgs args) {
		RTHelper.enterService(UMService.class, "callService", args);
		args.check("serviceid");
		JSONObject params = new JSONObject();
		JSONObject sc = new JSONObject();
		try {
			// serviceid is a local key, so it reaches the server only as actionid and as the
			// payload's serviceid, never as a parameter.
			putParams(params, args);
			sc.put("actionid", args.getString("serviceid"));
			sc.put("callback", args.getString("callback"));
			sc.put("params", params);
		} catch (JSONException e) {
			throw new Error(e.getMessage());
		}
		String ret = call(args, args.getString("serviceid"), sc);
		RTHelper.exitService(UMService.class, "callService", args);
		return ret;
	}

	/** 本端参数与skip之外的参数都作为服务参数（params中已有的不覆盖） */
	private static void putParams(JSONObject params, UMEventArgs args, String... skip) throws JSONException {
		// A key is skipped when it is local, in skip, null-valued or already present; for example
		// timeout=10 never leaves the device.
		for (String key : args.keySet()) {
			if (!LOCAL_KEYS.contains(key) && !Arrays.asList(skip).contains(key) && args.get(key) != null
					&& !params.has(key))
				params.put(key, args.get(key));
		}
	}

	private static String call(UMEventArgs args, String serviceid, JSONObject servicecontext) {
		UMActivity act = args.getUMActivity();
		String tp = args.getString("tp", "none");
		boolean sync = args.getBoolean("sync", false);
		JSONObject payload = new JSONObject();
		try {
			payload.put("serviceid", serviceid);
			payload.put("appcontext", appContext(act));
			payload.put("servicecontext", servicecontext);
			payload.put("deviceinfo", deviceInfo(act));
		} catch (JSONException e) {
			throw new Error(e.getMessage());
		}
		// The spinner is shown only for synchronous calls made from an activity.
		if (sync && act != null)
			act.ShowSpinner();
		return ServiceRuntime.callHttpRequest(act, args.getString("accessurl", DEFAULT_URL), payload, tp, sync,
				new ReplyCallback(act, args, tp), args.getInt("timeout", 0));
	}

	private static JSONObject appContext(UMActivity act) throws JSONException {
		JSONObject o = new JSONObject();
		// Without an activity the server gets an empty appcontext, and a deviceinfo that holds
		// only os.
		if (act == null)
			return o;
		ApplicationContext app = ApplicationContext.getCurrent(act);
		o.put("appid", app.getApplicationID());
		o.put("user", app.getUser());
		o.put("pass", app.getPasswd());
		o.put("token", app.getToken());
		o.put("massotoken", app.getMASsotoken());
		o.put("sessionid", app.getSessionID());
		o.put("devid", app.getDeviceID());
		return o;
	}

	private static JSONObject deviceInfo(UMActivity act) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("os", "android");
		if (act != null) {
			ApplicationContext app = ApplicationContext.getCurrent(act);
			o.put("devid", app.getDeviceID());
			o.put("wfaddress", app.getWfAddress());
			o.put("lang", app.getLanguage());
		}
		return o;
	}

	/** 解开服务端的回复，再交给callback_object，或写入上下文后执行callback动作 */
	private static class ReplyCallback extends SimpleServiceCallback {
		private final String mTp;

		ReplyCallback(UMActivity act, UMEventArgs args, String tp) {
			super(act, args);
			mTp = tp;
		}

		@Override
		public void execute(JSONObject reply) {
			JSONObject body;
			try {
				body = unwrap(reply, mTp);
			} catch (Exception e) {
				// A reply that cannot be unwrapped is reported with code 9998 through error, so
				// callback_object hears of it as well.
				error("9998", "回复无法解析 - " + e.getMessage());
				return;
			}
			// A missing code counts as success; optString turns a numeric code into text, so
			// {"code":1} succeeds and {"code":0,"msg":"x"} calls error("0", "x").
			String code = body.optString("code", "1");
			if (!"1".equals(code)) {
				error(code, body.optString("msg"));
				return;
			}
			JSONObject result = body.optJSONObject("resultctx");
			if (result == null)
				result = body;
			Object cb = mArgs.get("callback_object");
			if (cb instanceof ServiceCallback) {
				// With callback_object the page context is written only when contextmapping was
				// given, and the callback action is not run.
				if (mArgs.containkey(CONTEXT_MAPPING))
					syncContext(result, mActivity, mArgs.getString(CONTEXT_MAPPING), true);
				((ServiceCallback) cb).execute(result);
				return;
			}
			// The callback action gets fresh arguments that hold just result; the caller's other
			// arguments are not passed along.
			syncContext(result, mActivity, mArgs.getString(CONTEXT_MAPPING, ""), true);
			String callback = mArgs.getString("callback", "");
			if (callback.length() > 0) {
				UMEventArgs e = new UMEventArgs(mActivity);
				e.put("result", result);
				mActivity.run(callback, e);
			}
		}

		@Override
		public void error(String code, String msg) {
			Object cb = mArgs.get("callback_object");
			if (cb instanceof ServiceCallback)
				((ServiceCallback) cb).error(code, msg);
			else
				super.error(code, msg);
		}
	}

	/** 回复中有data时取data（文本按tp解码后解析），否则为回复本身 */
	static JSONObject unwrap(JSONObject reply, String tp) throws Exception {
		Object data = reply.opt("data");
		if (data == null)
			return reply;
		// A data object is returned as it is, with no decoding even when tp is des; only text data
		// is decoded.
		if (data instanceof JSONObject)
			return (JSONObject) data;
		String text = data.toString();
		// For any tp other than des the text is parsed directly; text that is not a JSON object
		// throws, and execute reports that as 9998.
		if (UMProtocolManager.DES.equalsIgnoreCase(tp))
			text = UMProtocolManager.getEncryption(tp).decode(text);
		return new JSONObject(text);
	}
}
