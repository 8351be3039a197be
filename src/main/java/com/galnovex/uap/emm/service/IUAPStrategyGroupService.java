package com.galnovex.uap.emm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.HttpCallback;

import org.json.JSONObject;

/**
 * Keeps the device's privacy setting in step with its strategy group: every minute it asks
 * url (the EMM host's /mobem/push/isPrivacy, set by EnterpriseMobileManager.startGroupService)
 * with {deviceid}, and a reply {data: {code: "1", privacy}} is stored as UAPHomeConfigure
 * "privacy" ("0": the group does not allow the device to be protected, see
 * EmmDeviceinfoActivity). Action android.intent.action.IUAPStrategyGroupService.
 */
public class IUAPStrategyGroupService extends Service {
	private static final long PERIOD = 60 * 1000;
	public static String url = "";
	private final Handler handler = new Handler();

	private final Runnable sync = new Runnable() {
		@Override
		public void run() {
			final String address = url;
			final Context ctx = IUAPStrategyGroupService.this;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject q = new JSONObject();
						q.put("deviceid", EmmUtil.devicesIdString(ctx));
						EmmUtil.getRequest(address, "none", q.toString(), new HttpCallback() {
							@Override
							public void execute(String result) {
								store(ctx, result);
							}
						});
					} catch (Exception e) {
						Log.w("IUAPStrategyGroupService", address + " - " + e);
					}
				}
			}).start();
			handler.postDelayed(this, PERIOD);
		}
	};

	private static void store(Context ctx, String result) {
		JSONObject data;
		try {
			data = new JSONObject(result).getJSONObject("data");
		} catch (Exception e) {
			Log.w("IUAPStrategyGroupService", "reply - " + result);
			return;
		}
		if ("1".equals(data.optString("code")) && data.has("privacy"))
			ctx.getSharedPreferences(EmmUtil.APPLOCK, Context.MODE_PRIVATE).edit()
					.putString(EmmUtil.PRIVACY, data.optString("privacy")).commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(sync);
		handler.post(sync);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(sync);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
