/*
 * Keeps one process-wide key/value store of application settings behind a static singleton, filled
 * from a bundled configure asset and from device and package details. getCurrent creates the
 * instance through reset on first use, and after that it only swaps in the newest Context. The
 * Context is held as a soft reference so it can still be reclaimed. Keys are lower-cased on write
 * and on lookup, so reads ignore case, and most accessors are thin wrappers over getValue and
 * setValue with fixed keys. Display density, scaled density and screen width are captured as
 * statics during reset, so they read as zero until reset has run once.
 */
package com.galnovex.uap.um.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.runtime.RootManager;
import com.galnovex.uap.um.runtime.UMDevice;
import com.galnovex.uap.um.service.ServiceRuntime;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 应用上下文
 */
public class ApplicationContext {
	/**
	 * The singleton is null until getCurrent or reset first runs. Each reset replaces it
	 * wholesale, which drops every value set earlier.
	 */
	private static ApplicationContext current = null;

	private static final String APPLICATION_ID = "applicationid";
	private static final String HOST = "host";
	private static final String PORT = "port";
	private static final String TABID = "tabid";
	private static final String USER = "user";
	private static final String TOKEN = "token";
	private static final String PASSWD = "password";
	private static final String PLATFORM = "platform";
	private static final String FUNCID = "funcid";
	private static final String CONFIGURE_FILE = "configure/application.configure";

	/**
	 * get() may return null once the Context is reclaimed; getValue, getLanguage and
	 * getPackageName check for that and return an empty string.
	 */
	private SoftReference<Context> mCtx = null;
	/**
	 * Every key in this map is lower-case because setValue lower-cases it.
	 */
	private HashMap<String, String> mCache = null;

	private static float density;
	private static float scaledDensity;
	private static float screenWidth;

	/**
	 * A null key throws NullPointerException from toLowerCase. A null value is stored and later
	 * read back as null, not as an empty string.
	 */
	public void setValue(String key, String value) {
		mCache.put(key.toLowerCase(), value);
	}

	/**
	 * Two keys bypass the cache: maserver is recomputed from ServiceRuntime on each call, and
	 * platform is always android, so values stored under them are never returned here. Any other
	 * missing key yields an empty string. For example, setValue("Port","8080") followed by
	 * getValue("PORT") returns 8080.
	 */
	public String getValue(String key) {
		if (key.equalsIgnoreCase("maserver")) {
			if (mCtx.get() == null) return "";
			return ServiceRuntime.getHostEx(mCtx.get());
		} else if (key.equalsIgnoreCase("platform")) {
			return "android";
		} else if (mCache.containsKey(key.toLowerCase())) {
			return (String) mCache.get(key.toLowerCase());
		} else
			return "";
	}

	public ApplicationContext(Context ctx) {
		mCtx = new SoftReference<Context>(ctx);
		mCache = new HashMap<String, String>();
	}

	/**
	 * The root check is computed once per process and cached; isGetRootInfo marks that isRoot
	 * already holds the answer.
	 */
	private static boolean isRoot = false;
	private static boolean isGetRootInfo = false;

 	private static boolean ishttps = false;

	public static boolean getHttps() {
		return ishttps;
	}

	public static void setHttps(boolean https) {
		ishttps = https;
	}


	/**
	 * The ctx argument is not read. The first call asks RootManager and every later call returns
	 * the stored answer.
	 */
	public static boolean getRooted(Context ctx) {
		if (isGetRootInfo) {
			return isRoot;
		} else {
			isGetRootInfo = true;
			isRoot = RootManager.isRooted();
			return isRoot;
		}
	}

	/**
	 * Runs command in a su shell by writing it to the shell's input, then waits for the shell to
	 * end. It returns false if starting su, writing or waiting throws, and true otherwise,
	 * whatever the shell's exit status.
	 */
	private static boolean RootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			// The exit line makes the shell terminate after the command, so that waitFor can
			// return.
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				// If su could not be started, process is still null here, and the surrounding
				// catch absorbs the resulting exception.
				process.destroy();
			} catch (Exception e) {
			}
		}
		Log.d("*** DEBUG ***", "Root SUC ");
		return true;
	}

	/*
	 * 设置原生应用SSO Token
	 */
	public void setMASsotoken(String token) {
		this.setValue("massotoken", token);
	}


	/*
	 * 获取原生应用SSO Token
	 */
	public String getMASsotoken() {
		return this.getValue("massotoken");
	}
	/**
	 * On the first call this creates the singleton through reset, which needs a non-null ctx.
	 * Later, a non-null ctx replaces the held Context, while a null one keeps the previous
	 * Context. It is synchronized with reset, so two threads cannot both build an instance.
	 */
	public static synchronized ApplicationContext getCurrent(Context ctx) {
		if (current == null) reset(ctx);
		if (ctx != null) current.setContext(ctx);
		return current;
	}

	private void setContext(Context ctx) {
		mCtx = new SoftReference<Context>(ctx);
	}

	/**
	 * 清除与重置环境
	 */
	public static synchronized void reset(Context ctx) {
		// A fresh instance is installed before loading, so a failed asset read still leaves an
		// empty, usable context.
		current = new ApplicationContext(ctx);

		try {
			InputStream inputStream = ctx.getAssets().open(CONFIGURE_FILE);
			BufferedReader cfg_br = new BufferedReader(new InputStreamReader(inputStream));
			String nextline = null;
			// Each line is split at its first '='. The key is lower-cased and the value is kept
			// verbatim, so Port=8080 stores port with the value 8080. Lines with no '=' or with
			// '=' at position 0 are skipped, and a repeated key keeps its last value.
			while ((nextline = cfg_br.readLine()) != null) {
				int equpos = nextline.indexOf("=");
				if (equpos > 0) {
					String key = nextline.substring(0, equpos).toLowerCase();
					String value = nextline.substring(equpos + 1);
					current.setValue(key, value);
				}
			}
			cfg_br.close();
			inputStream.close();
		} catch (Exception ex) {
			Log.d("umcore", "加载application.configure失败 - " + ex.getMessage());
		}
		// This runs outside the try, so a failure here propagates to the caller. The width is the
		// default display's width in pixels.
		density = ctx.getResources().getDisplayMetrics().density;
		scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
		screenWidth = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		try {
			// optString turns missing device fields into empty strings. A failing package lookup
			// stops the rest of this block but keeps the values already stored.
			JSONObject deviceInfo = UMDevice.getDeviceInfo(ctx);
			current.setValue("deviceid", deviceInfo.optString("deviceid"));
			current.setValue("wfaddress", deviceInfo.optString("wfaddress"));
			current.setValue("ssid", deviceInfo.optString("ssid"));
			current.setValue("imei", deviceInfo.optString("imei"));
			current.setValue("package", ctx.getPackageName());
			PackageInfo pkg = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			current.setValue("versioncode", "" + pkg.versionCode);
			current.setValue("versionname", pkg.versionName);

			JSONObject obj = new JSONObject();
			obj.put("devinfo", deviceInfo);

			JSONObject objAppInfo = new JSONObject();
			objAppInfo.put("appid", current.getApplicationID());
			objAppInfo.put("appname", current.getApplicationName());
			objAppInfo.put("package", current.getPackageName());
			obj.put("appinfo", objAppInfo);

			JSONObject objExtendInfo = new JSONObject();
			obj.put("extendinfo", objExtendInfo);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 获得设备的唯一ID */
	public String getDeviceID() {
		return this.getValue("deviceid");
	}

	/** 获得wifi mac地址 */
	public String getWfAddress() {
		return this.getValue("wfaddress");
	}

	/** 获得语言 */
	public String getLanguage() {
		// Returns the language code of the Context's current locale, or an empty string once the
		// Context has been reclaimed.
		if (mCtx.get() != null)
			return mCtx.get().getResources().getConfiguration().locale.getLanguage();
		else
			return "";
	}

	/**
	 * 获得应用程序ID号
	 * 
	 * @return 返回应用程序ID
	 */
	public String getApplicationID() {
		// Reads from the singleton rather than from this instance, as setApplicationID, getFuncID
		// and getTABID also do; the results match only when this is the current instance.
		return current.getValue(APPLICATION_ID);
	}

	public void setApplicationID(String appid) {
		current.setValue(APPLICATION_ID, appid);
	}

	/**
	 * 获得功能ID号
	 * 
	 * @return 返回功能ID
	 */
	public String getFuncID() {
		return current.getValue(FUNCID);
	}

	/**
	 * 获得TabID
	 * 
	 * @return 返回TabID
	 */
	public String getTABID() {
		return current.getValue(TABID);
	}


	/**
	 * 获得主机
	 * 
	 * @return 主机名
	 */
	public String getHost() {
		return this.getValue(HOST);
	}

	public void setHost(String host) {
		this.setValue(HOST, host);
	}

	/**
	 * 获得端口
	 * 
	 * @return 端口号
	 */
	public String getPort() {
		return this.getValue(PORT);
	}

	public void setPort(String port) {
		this.setValue(PORT, port);
	}

	public String getUserId() {
		return this.getValue("userid");
	}

	public void setUserId(String userid) {
		this.setValue("userid", userid);
	}

	/**
	 * 获得密码
	 * 
	 * @return 密码
	 */
	public String getPasswd() {
		return this.getValue(PASSWD);
	}

	public void setPasswd(String passwd) {
		this.setValue(PASSWD, passwd);
	}

	/**
	 * 获得应用程序包名
	 * 
	 * @return 返回应用程序包名
	 */
	public String getPackageName() {
		// When nothing is cached, falls back to the Context's package name and stores it, so later
		// calls skip the Context. Returns an empty string only if both the cache and the Context
		// are unavailable.
		String packageName = this.getValue("package");
		if (TextUtils.isEmpty(packageName)) {
			if (mCtx.get() == null) return "";
			packageName = mCtx.get().getPackageName();
			setValue("package", packageName);
		}
		return packageName;
	}

	/**
	 * 获得应用程序名称
	 * 
	 * @return 返回应用程序名称
	 */
	public String getApplicationName() {
		return this.getValue("application");
	}

	public void setApplicationName(String application) {
		this.setValue("application", application);
	}

	public String getVersionCode() {
		return this.getValue("versioncode");
	}

	public String getVersionName() {
		return this.getValue("versionname");
	}

	public String getUser() {
		return this.getValue(USER);
	}

	public void setUser(String user) {
		this.setValue(USER, user);
	}

	public void setToken(String token) {
		this.setValue(TOKEN, token);
	}

	public String getToken() {
		return this.getValue(TOKEN);
	}
	
	public void setSessionID (String sessionid) {
		
		this.setValue("sessionid", sessionid);
	}
	public String getSessionID() {
		
		return this.getValue("sessionid");
	}

	public void setGroupId(String groupid) {
		this.setValue("groupid", groupid);
	}

	public String getGroupId() {
		return this.getValue("groupid");
	}

	/**
	 * Zero until reset has run; each later reset overwrites this shared value.
	 */
	public static float getDensity() {
		return density;
	}

	public static float getScaledDensity() {
		return scaledDensity;
	}

	public static float getScreenWidth() {
		return screenWidth;
	}

	public String getSSID() {
		return this.getValue("ssid");
	}

	public String getImei() {
		return this.getValue("imei");
	}
	
}
