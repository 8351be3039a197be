package com.galnovex.uap.standin;

import com.galnovex.uap.sns.standin.IMStandInServer;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in (not the product's servers) for the servers the app shell talks to, on 127.0.0.1:
 * the EMM configuration server, the EMM server, the agent and MA single sign-on, the IM token
 * service and the web apps' login, beside everything UMServiceStandIn serves (UM services,
 * files with Range). Requests come as form fields tp and data (JSON); requests for the names
 * written in the app (emm.corp.example:8800 and others) reach it when http.proxyHost and
 * http.proxyPort name it. Its answers are worked out from what it holds and what it receives:
 * <ul>
 * <li>/emmserver/config/list: {success, data: "{config_ma_url, config_cloud_url,
 * config_agent_url}"}, all three this server.</li>
 * <li>/mobem/deviceinfo/report: registers the device (servicecontext.params.deviceid) for the
 * user in appcontext when account() knows the user and password: {data: {code: "1", maip,
 * maport}}; otherwise code "0" with status "0" (wrong password) or "4" (no such user) and
 * msg.</li>
 * <li>/mobem/deviceinfo/logout {deviceid}, /swicthprotect {deviceid, bprotected},
 * /appreport, /mobem/geo/report: recorded; {data: {code: "1"}} for a registered device, else
 * code "0".</li>
 * <li>/mobem/deviceinfo/backup keeps the backup under its emmusercode; /recover {emmusercode,
 * emmpwd} gives it back as resultctx, des-encoded.</li>
 * <li>/umserver/SSOLogin (and /umserver/SSOLogin/, the UM service form of the MA login): checks
 * servicecontext.params user and pass and gives {data: {code, msg, resultctx: {nctoken,
 * massotoken, expiration, userid, ncuserid}}} (data as a JSON object, which both the agent
 * login, after its des attempt, and the MA login read).</li>
 * <li>the UM service UMSSOGetApps: {apps} (those given with app()) for the appcontext's user
 * and the massotoken of its sign-on; another token fails the call.</li>
 * <li>/mobem/org/updateUserInfoMA {body: {usercode, userid}}: {result: {code: "0"}, data: IM
 * token} for a user with a session; the IM server given to imServer() learns the token for the
 * IM id userid + its suffix, as the IM server of the EMM server's does.</li>
 * <li>/mobem/app/getapps {userid}: {data: {code, msg, apps}} (the apps given with app()) for a
 * registered user; /mobem/app/appdetail {appid}: {result: {code: "0"}, data: {appdetail}}.</li>
 * <li>/mobem/push/strategy {req_type: request, deviceid}: {strategygroup: [strategy()]} for a
 * registered device, else {exception}; a req_type response report is kept.
 * /mobem/push/isPrivacy: {data: {code, privacy}}. /mobem/command/action/ (form deviceid, or
 * none): {data: {code: "1", commands}} with the commands queued for the device, each once.</li>
 * <li>/umserver/common/getPushNumber (form usercode): {flag: "1", pushnumber}.</li>
 * <li>/webapp/NAME (form url, uname, nctoken base64, ucode): {url} of /files/NAME with the user
 * when the token is one this server gave, else {msg}.</li>
 * <li>/files/NAME as UMServiceStandIn serves them; each request is recorded.</li>
 * </ul>
 */
public class ShellServerStandIn extends UMServiceStandIn {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final Map<String, String> accounts = new HashMap<String, String>();
	/** registered devices: device id to user */
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, JSONObject> backups = new HashMap<String, JSONObject>();
	private final Map<String, List<String>> commands = new HashMap<String, List<String>>();
	private final Map<String, Integer> pushes = new HashMap<String, Integer>();
	private final JSONArray apps = new JSONArray();
	private volatile JSONObject strategy;
	private volatile String privacy = "1";
	private volatile IMStandInServer im;
	private volatile String imIdSuffix;
	/** each shell request received, in order: its path and form fields */
	public final List<Object[]> received = Collections.synchronizedList(new ArrayList<Object[]>());

	public ShellServerStandIn() throws IOException {
		super();
		handle("UMSSOGetApps", new ActionHandler() {
			@Override
			public JSONObject answer(JSONObject params, JSONObject appcontext) throws Exception {
				return ssoApps(appcontext.optString("user"), appcontext.optString("massotoken"));
			}
		});
	}

	private synchronized JSONObject ssoApps(String user, String token) throws Exception {
		if (!token.equals(sessions.get(user)))
			throw new IllegalStateException("令牌无效 - " + user);
		return new JSONObject().put("apps", apps);
	}

	public void account(String user, String password) {
		accounts.put(user, password);
	}

	/** an app of the app list (title, packageName, andversion, url, scop_type, ...) */
	public void app(JSONObject app) {
		apps.put(app);
	}

	/** the strategy group the EMM server hands registered devices ({schema, strategy, funlimit}) */
	public void strategy(JSONObject group) {
		strategy = group;
	}

	/** the IM server that accepts the IM tokens given here, for the IM ids userid + idSuffix */
	public void imServer(IMStandInServer server, String idSuffix) {
		im = server;
		imIdSuffix = idSuffix;
	}

	public void privacy(String value) {
		privacy = value;
	}

	/** queues a command (lock, wipe, report) for the device ("" for polls that name none) */
	public synchronized void command(String deviceid, String cmd) {
		if (!commands.containsKey(deviceid))
			commands.put(deviceid, new ArrayList<String>());
		commands.get(deviceid).add(cmd);
	}

	public void pushes(String user, int count) {
		pushes.put(user, count);
	}

	/** the user a device is registered for, or null */
	public String deviceUser(String deviceid) {
		return devices.get(deviceid);
	}

	/** the form fields of the last request to path, or null */
	public Map<String, String> last(String path) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (path.equals(received.get(i)[0])) {
					@SuppressWarnings("unchecked")
					Map<String, String> f = (Map<String, String>) received.get(i)[1];
					return f;
				}
			}
		}
		return null;
	}

	@Override
	protected void route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/umserver/SSOLogin/"))
			path = "/umserver/SSOLogin";
		if (!path.startsWith("/mobem/") && !path.startsWith("/emmserver/") && !path.startsWith("/webapp/")
				&& !path.equals("/umserver/SSOLogin") && !path.equals("/umserver/common/getPushNumber")) {
			if (path.startsWith("/files/"))
				received.add(new Object[] { path, new HashMap<String, String>() });
			super.route(ex);
			return;
		}
		Map<String, String> form = form(new String(readAll(ex.getRequestBody()), UTF_8));
		received.add(new Object[] { path, form });
		String d = form.get("data");
		JSONObject data = d == null || d.length() == 0 ? new JSONObject() : new JSONObject(d);
		Object answer = answer(path, form, data);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, answer.toString().getBytes(UTF_8));
	}

	private synchronized Object answer(String path, Map<String, String> form, JSONObject data) throws Exception {
		String self = "http://127.0.0.1:" + port();
		if (path.equals("/emmserver/config/list")) {
			JSONObject urls = new JSONObject().put("config_ma_url", self).put("config_cloud_url", self)
					.put("config_agent_url", self);
			return new JSONObject().put("success", true).put("data", urls.toString());
		}
		if (path.equals("/mobem/deviceinfo/report") || path.equals("/mobem/deviceinfo/autoreport")) {
			JSONObject app = data.optJSONObject("appcontext");
			JSONObject params = data.optJSONObject("servicecontext").optJSONObject("params");
			String user = app.optString("user"), pass = app.optString("pass");
			if (!accounts.containsKey(user))
				return new JSONObject().put("data", code("0").put("status", "4").put("msg", "用户不存在 - " + user));
			if (!accounts.get(user).equals(pass))
				return new JSONObject().put("data", code("0").put("status", "0").put("msg", "用户名或密码错误"));
			devices.put(params.optString("deviceid"), user);
			return new JSONObject().put("data", code("1").put("maip", "127.0.0.1").put("maport", String.valueOf(port())));
		}
		if (path.equals("/mobem/deviceinfo/logout")) {
			if (devices.remove(data.optString("deviceid")) == null)
				return new JSONObject().put("data", code("0").put("msg", "设备未注册"));
			return new JSONObject().put("data", code("1").put("msg", ""));
		}
		if (path.equals("/mobem/deviceinfo/swicthprotect") || path.equals("/mobem/deviceinfo/appreport")
				|| path.equals("/mobem/geo/report")) {
			String device = data.optString("deviceid", data.optJSONObject("servicecontext") == null ? ""
					: data.optJSONObject("servicecontext").optJSONObject("params").optString("deviceid"));
			return new JSONObject().put("data", code(devices.containsKey(device) ? "1" : "0"));
		}
		if (path.equals("/mobem/deviceinfo/backup")) {
			backups.put(data.optString("emmusercode"), data);
			return new JSONObject().put("data", code("1"));
		}
		if (path.equals("/mobem/deviceinfo/recover")) {
			JSONObject b = backups.get(data.optString("emmusercode"));
			if (b == null || !b.optString("emmpwd").equals(data.optString("emmpwd")))
				return new JSONObject().put("data", code("0").put("msg", "没有备份"));
			String ctx = UMProtocolManager.getEncryption(UMProtocolManager.DES).encode(b.toString());
			return new JSONObject().put("data", code("1").put("resultctx", ctx));
		}
		if (path.equals("/umserver/SSOLogin")) {
			JSONObject params = data.optJSONObject("servicecontext").optJSONObject("params");
			String user = params.optString("user"), pass = params.optString("pass");
			if (!accounts.containsKey(user) || !accounts.get(user).equals(pass))
				return new JSONObject().put("data", code("0").put("msg", "用户名或密码错误"));
			String token = UUID.randomUUID().toString();
			sessions.put(user, token);
			JSONObject ctx = new JSONObject().put("nctoken", token).put("massotoken", token)
					.put("expiration", String.valueOf(System.currentTimeMillis() + 86400000L)).put("userid", user)
					.put("ncuserid", "nc-" + user);
			return new JSONObject().put("data", code("1").put("msg", "").put("resultctx", ctx));
		}
		if (path.equals("/mobem/org/updateUserInfoMA")) {
			String user = data.optJSONObject("body").optString("usercode");
			if (!sessions.containsKey(user))
				return new JSONObject().put("result", code("1").put("msg", "未登录"));
			String token = "im-" + sessions.get(user);
			if (im != null)
				im.addUser(data.optJSONObject("body").optString("userid") + imIdSuffix, token);
			return new JSONObject().put("result", code("0")).put("data", token);
		}
		if (path.equals("/mobem/app/getapps")) {
			if (!devices.containsValue(data.optString("userid")))
				return new JSONObject().put("data", code("0").put("msg", "用户未注册").put("apps", new JSONArray()));
			return new JSONObject().put("data", code("1").put("msg", "").put("apps", apps));
		}
		if (path.equals("/mobem/app/appdetail")) {
			for (int i = 0; i < apps.length(); i++) {
				JSONObject a = apps.getJSONObject(i);
				if (a.optString("packageName").equals(data.optString("appid")))
					return new JSONObject().put("result", code("0")).put("data", new JSONObject().put("appdetail",
							new JSONObject().put("andurl", a.optString("url")).put("andversion", a.optString("andversion"))));
			}
			return new JSONObject().put("result", code("1").put("msg", "应用不存在"));
		}
		if (path.equals("/mobem/push/strategy")) {
			String device = data.optString("deviceid", data.optString("devid"));
			if ("response".equals(data.optString("req_type")))
				return new JSONObject().put("data", code(devices.containsKey(device) ? "1" : "0"));
			if (!devices.containsKey(device) || strategy == null)
				return new JSONObject().put("exception", "no strategy for the device - " + device);
			return new JSONObject().put("strategygroup", new JSONArray().put(strategy));
		}
		if (path.equals("/mobem/push/isPrivacy")) {
			if (!devices.containsKey(data.optString("deviceid")))
				return new JSONObject().put("data", code("0"));
			return new JSONObject().put("data", code("1").put("privacy", privacy));
		}
		if (path.startsWith("/mobem/command/action/")) {
			String device = form.containsKey("deviceid") ? form.get("deviceid") : "";
			JSONArray list = new JSONArray();
			List<String> queued = commands.remove(device);
			for (int i = 0; queued != null && i < queued.size(); i++)
				list.put(new JSONObject().put("cmd", queued.get(i)));
			return new JSONObject().put("data", code("1").put("commands", list));
		}
		if (path.equals("/umserver/common/getPushNumber")) {
			Integer n = pushes.get(form.get("usercode"));
			return new JSONObject().put("flag", "1").put("pushnumber", String.valueOf(n == null ? 0 : n));
		}
		if (path.startsWith("/webapp/")) {
			String token = new String(android.util.Base64.decode(form.containsKey("nctoken") ? form.get("nctoken") : "",
					android.util.Base64.DEFAULT), UTF_8);
			if (!sessions.containsValue(token))
				return new JSONObject().put("msg", "令牌无效");
			return new JSONObject().put("url", url("/files/" + path.substring(8)) + "?ucode=" + form.get("ucode"));
		}
		return new JSONObject().put("data", code("0").put("msg", "unknown - " + path));
	}

	private static JSONObject code(String code) throws Exception {
		return new JSONObject().put("code", code);
	}
}
