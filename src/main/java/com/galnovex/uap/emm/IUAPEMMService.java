/*
 * Runs a background loop that polls a server for device-management policy and applies it.
 * onStartCommand loads the preferences and calls exeTask, which schedules Task on a Timer once a
 * minute. On each tick, when EMM is enabled, a new thread posts a request JSON carrying the device
 * id to url. For poll requests, the HTTP callback passes a usable response to executeEMM.
 * executeEMM parses the first strategy group, applies it through DevicePolicyManager and shared
 * preferences, then reports the resulting state back to the same url. mPreferences must be set by
 * onStartCommand before any policy is applied.
 */
package com.galnovex.uap.emm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.services.HttpHelper;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.UMDevice;
import com.galnovex.uap.emm.util.deviceAdminReceiver;
import com.galnovex.uap.um.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IUAPEMMService extends Service {
    public Context context;
	public static ComponentName mDeviceComponentName;
	private ActivityManager mAM;
	private DevicePolicyManager mDPM;
	private SharedPreferences mPreferences;
	private String mDevicesId;
	private String mTimeStr;
	private JSONObject allobj;
	private String isInstallApp;
	private Task task;
	private Timer timer;
	/**
	 * 1 × 1 × 60 × 1000 = 60,000 ms, the polling period.
	 */
	public final long SLEEP = 1 * 1 * 60 * 1000;
	public static final long LOCATIONSLEEP = 400000;
	private String TAG = "yyyMMEService";
	private String ssid = "";
	// 控制轮询任务是否运行
	private boolean isRun = false;
	/**
	 * Static, so it is built once and kept across service instances in the same process.
	 */
	public static String url = "";
	private String user = "";

	/**
	 * 构造策略轮询请求JSON
	 */
	private String getrequest() {
		// Overwrites the allobj field on every call and yields
		// {"req_type":"request","deviceid":...}.
		allobj = new JSONObject();
		try {
			allobj.put("req_type", "request");
			allobj.put("deviceid", mDevicesId);
		} catch (JSONException e1) {
			Log.v(TAG, "JSONException 130 " + e1.getMessage());
			e1.printStackTrace();
		}
		return allobj.toString();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(TAG, "-------onBind!");
		return new Binder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// On API levels above 8 the serial is prepended to the telephony id, for example "ABC" +
		// "123" gives "ABC123". A null telephony id concatenates as the text "null".
		String dev = tm.getDeviceId();
		if (android.os.Build.VERSION.SDK_INT > 8) {
			mDevicesId = android.os.Build.SERIAL + dev;
		} else {
			mDevicesId = dev;
		}
		ssid = UMDevice.getSsid(context);
		Log.d(TAG, "-------onCreate!");
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.d(TAG, "-------onStartCommand!");
		// The preferences are loaded here rather than in onCreate, so executeSchema and
		// executeFunlimit rely on a start command having run first.
		mPreferences = context.getSharedPreferences("UAPHomeConfigure",
				Context.MODE_PRIVATE);
		exeTask();
		// START_STICKY has the system recreate a killed service and call onStartCommand again.
		return START_STICKY;
	}

	/**
	 * 启动策略轮询
	 */
	private void exeTask() {
		// The task and timer are reused, and the isRun guard stops a second schedule. A TimerTask
		// can be scheduled only once, and later start commands must not add extra polls.
		if (task == null) {
			task = new Task();
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (!isRun) {
			isRun = true;
			try {
				if (TextUtils.isEmpty(url)) {
					url = EmmUtil.getEmmHost(context) + "/mobem/push/strategy";
				}
				// A delay of 0 sends the first poll at once, then one every SLEEP.
				timer.schedule(task, 0, SLEEP);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 策略请求及JSON解析
	 */
	public String getRequest(String url, final String type, String data) {
		// Posts tp (empty) and data as a POST through HttpHelper and returns whatever connect
		// returns, or null if it throws. The callback's behaviour depends on type: "2" marks a
		// poll and "1" a report.
		HttpHelper httpHelper = new HttpHelper();
		Map<String, String> params = new HashMap<String, String>();
		params.put("tp", "");
		params.put("data", data);
		Log.v(TAG, "data 181  :" + data);
		String response = null;
		try {
			Log.v(TAG, "url 202  :" + url);
			response = httpHelper.connect(url, params, HttpHelper.HttpMethod.POST, 10000,
					new HttpCallback() {
						@Override
						public void execute(String response) {
							// A poll response that is empty or contains "exception" is ignored.
							// Any other response is applied and then saved as EMM.json.
							if (type.equals("2")) {
								if (!TextUtils.isEmpty(response)
										&& !response.contains("exception")) {
									Log.v(TAG, "返回结果 执行密码策略:"
											+ response.toString());
									romeallBlackList();
									executeEMM(response);
									EmmUtil.save(response, "EMM.json", context);
								}
							} else {
								Log.v(TAG, "返回结果 response 210 :"
										+ response.toString());
							}
						}
					});
		} catch (Exception e) {
			Log.v(TAG, "Exception 217  " + e.getMessage() + url);
			response = null;
		}
		return response;
	}

	/**
	 * 获取请求JSON的数据
	 */
	public String getDataurString(String collectTime, UserPWD userPwd) {
		// Builds the report: isdefault, collecttime, a strategy object (password settings, isroot,
		// ssid, installapp), a funlimit object with fixed "true" values apart from installapp,
		// devid, and req_type "response".
		JSONObject allobj = new JSONObject();
		JSONObject userobj = new JSONObject();
		JSONObject userpasswordobj = new JSONObject();
		JSONObject codeobj = new JSONObject();
		JSONObject strategyobj = new JSONObject();
		JSONObject funlimitobj = new JSONObject();
		JSONArray strategyArry = new JSONArray();
		try {
			allobj.put("isdefault", "");
			allobj.put("collecttime", collectTime);
			userobj.put("user", user);
			codeobj.put("code", "");

			userpasswordobj.put("minPassLength", userPwd.minPassLength);
			userpasswordobj.put("passContent", userPwd.passContent);
			userpasswordobj.put("isautolock", userPwd.isautolock);
			strategyobj.put("userpassword", userpasswordobj);
			// isroot is "true" only when su runs "ls" on this app's package path and exits with 0.
			String isroot = RootManager.RootCommand("ls "
					+ getPackageCodePath()) ? "true" : "false";
			strategyobj.put("isroot", isroot);
			strategyobj.put("ssid", ssid);
			// If no install list has been received, isInstallApp is null, and Android's
			// JSONObject.put removes the key instead of storing it.
			strategyobj.put("installapp", isInstallApp);
			funlimitobj.put("installapp", isInstallApp);
			funlimitobj.put("allowUserGmail", "true");
			funlimitobj.put("allowGoogleMapAndNavigation", "true");
			funlimitobj.put("allowUserCamera", "true");
			funlimitobj.put("allowUserGallery", "true");
			allobj.put("strategy", strategyobj);
			allobj.put("funlimit", funlimitobj);
			allobj.put("devid", mDevicesId);
			allobj.put("req_type", "response");
		} catch (Exception e) {
			Log.v(TAG, "response Exception 256 :" + e.getMessage());
		}
		Log.v(TAG, "个服务期 response :" + allobj.toString());
		return allobj.toString();
	}

	/**
	 * Returns true only when there is an active network and it reports itself available.
	 */
	public boolean isConn(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	/**
	 * 策略轮询请求解析
	 */
	private void executeEMM(String emmJSON) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		mTimeStr = sdf2.format(new Date());
		try {
			JSONObject jsonRootObj = new JSONObject(emmJSON);
			StrategyDAO strategyDAO1 = new StrategyDAO();
			FunlimitDAO funlimitDAO1 = new FunlimitDAO();

			Schema schema2 = new Schema();
			// Only element 0 of strategygroup is used. All three parts are parsed before anything
			// is applied, so a missing key throws here and nothing is applied or reported.
			schema2.fromJson(jsonRootObj.getJSONArray("strategygroup")
					.getJSONObject(0).getJSONObject("schema"));
			strategyDAO1.fromJson(jsonRootObj.getJSONArray("strategygroup")
					.getJSONObject(0).getJSONObject("strategy"));
			funlimitDAO1.fromJson(jsonRootObj.getJSONArray("strategygroup")
					.getJSONObject(0).getJSONObject("funlimit"));

			executeSchema(schema2);

			// Created lazily and static, so every instance shares one admin component.
			if (mDeviceComponentName == null) {
				mDeviceComponentName = new ComponentName(context,
						deviceAdminReceiver.class);
			}
			executeStrategy(strategyDAO1, mDeviceComponentName);
			executeFunlimit(funlimitDAO1, mDeviceComponentName);
			// The report goes after the policy has been applied, as type "1", so its response is
			// only logged.
			getRequest(url, "1", getDataurString(mTimeStr, strategyDAO1.userpwd));
		} catch (Exception e) {
			Log.e(TAG, " 执行密码策略: 异常" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void executeSchema(Schema schema) {
		// privacy is stored only when non-empty, so an empty value keeps the previous one.
		if (!TextUtils.isEmpty(schema.privacy)) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("privacy", schema.privacy);
			editor.commit();
		}
	}

	private void executeStrategy(StrategyDAO strategy, ComponentName whoName) {
		if (mDPM == null) {
			mDPM = (DevicePolicyManager) this
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		chooseBlackOrWrite(strategy);
		// When the list is empty or absent, isInstallApp keeps the value from an earlier poll.
		if (null != strategy.installapp && strategy.installapp.size() > 0) {
			isInstallApp(strategy.installapp);
		}
		StrategyGroup strategygroup = new StrategyGroup(mDPM, mAM, whoName, context);
		strategygroup.pwdDPM(strategy.userpwd);
		strategygroup.lockDPM(strategy.userpwd.isautolock);
	}

	@SuppressLint("CommitPrefEdits")
	private void executeFunlimit(FunlimitDAO funlimit, ComponentName whoName) {
		if (mDPM == null) {
			mDPM = (DevicePolicyManager) this
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		// The camera is disabled only when the flag is exactly "0"; null or any other value
		// enables it. The call throws SecurityException if the app is not an active device admin,
		// and executeEMM catches it, skipping the rest and the report.
		mDPM.setCameraDisabled(whoName, "0".equals(funlimit.allowUserCamera));

		SharedPreferences.Editor editor = mPreferences.edit();
		// The stored booleans mean "blocked", the inverse of the allow flags, so allowUserGallery
		// "0" stores gallery=true.
		if ("0".equals(funlimit.allowUserGallery)) {
			String gallery = null;
			Log.v(TAG, "gallery :" + gallery);
			editor.putBoolean("gallery", true);
		} else {
			editor.putBoolean("gallery", false);
		}
		if ("0".equals(funlimit.allowGoogleMapAndNavigation)) {
			String gmap = null;
			Log.v(TAG, "GoogleMap :" + gmap);
			editor.putBoolean("googlemap", true);
		} else {
			editor.putBoolean("googlemap", false);
		}
		if ("0".equals(funlimit.allowUserGmail)) {
			String gmail = null;
			Log.v(TAG, "Gmail :" + gmail);
			editor.putBoolean("gmail", true);
		} else {
			editor.putBoolean("gmail", false);
		}
		// commit writes the changes synchronously.
		editor.commit();
	}

	private void chooseBlackOrWrite(StrategyDAO strategyDAO) {
	}

	/** 必装应用 */
	private void isInstallApp(List<String> strings) {
		// Starts with "true" and appends each package that is not installed, followed by a comma,
		// so [a, b] with b missing gives "trueb,".
		isInstallApp = "true";
		for (int i = 0; i < strings.size(); i++) {
			final String app = strings.get(i);
			Log.v(TAG, "必装应用列表" + app);
			if (!EmmUtil.isAvilible(context, app)) {
				isInstallApp += app + ",";
			}
		}
	}

	private void romeallBlackList() {
	}

	/** 黑名单 */
	private void addBlackList(String pkgName) {
		String packageName = pkgName;
		try {
			ContentValues cv = new ContentValues();
			cv.put("packname", packageName);
			getContentResolver().insert(
					Uri.parse("content://cn.test.applockprovider/insert"), cv);
		} catch (Exception e) {
			Log.e(TAG, "Exception 380" + e.getMessage());
		}
	}

	/**
	 * Runs on the Timer thread. It starts a new thread for each request so a slow server does not
	 * delay the schedule, although requests can then overlap if one takes longer than SLEEP. isRun
	 * and EmmUtil.isOpenEMM are checked on every tick.
	 */
	public class Task extends TimerTask {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			mTimeStr = sdf2.format(new Date());
			if (isRun && EmmUtil.isOpenEMM) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getRequest(url, "2", getrequest());
					}
				}).start();
			} else {
				Log.v(TAG, "Emm关闭");
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "-------onUnbind! ,intent = " + intent);
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isRun is cleared first so a tick that is already in progress skips its request, then
		// cancelling the timer stops any further ticks.
		isRun = false;
		if (timer != null) {
			timer.cancel();
		}

		if (task != null) {
			task.cancel();
		}
		Log.d(TAG, "-------onDestroy!");
	}

}
