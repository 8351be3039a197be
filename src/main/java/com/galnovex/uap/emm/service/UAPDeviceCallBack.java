package com.galnovex.uap.emm.service;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.emm.util.deviceAdminReceiver;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.um.service.ServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the commands the EMM server holds for the device, as the command polls receive them:
 * {data: {code: "1", commands: [{cmd: "lock" | "wipe" | "report"}]}}. lock locks the screen and
 * wipe erases the device, both through the device administrator (nothing happens while it is
 * not active); report sends the device and app report (/mobem/deviceinfo/appreport).
 */
public class UAPDeviceCallBack implements ServiceCallback {
	private static final String TAG = "UAPDeviceCallBack";
	private final Context context;

	public UAPDeviceCallBack(Context context) {
		this.context = context;
	}

	@Override
	public void execute(JSONObject result) {
		JSONObject data = result.optJSONObject("data");
		if (data == null || !"1".equals(data.optString("code")))
			return;
		JSONArray commands = data.optJSONArray("commands");
		for (int i = 0; commands != null && i < commands.length(); i++) {
			String cmd = commands.optJSONObject(i) == null ? "" : commands.optJSONObject(i).optString("cmd");
			Log.i(TAG, "command " + cmd);
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			boolean admin = dpm.isAdminActive(new ComponentName(context, deviceAdminReceiver.class));
			if ("lock".equals(cmd) && admin) {
				dpm.lockNow();
			} else if ("wipe".equals(cmd) && admin) {
				dpm.wipeData(0);
			} else if ("report".equals(cmd)) {
				report();
			}
		}
	}

	@Override
	public void error(String code, String msg) {
		Log.w(TAG, "command poll failed - " + code + " " + msg);
	}

	private void report() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EnterpriseMobileManager.appreport(context, EmmUtil.getEmmHost(context), new PhoneInfo(context), 30,
							new HttpCallback() {
								@Override
								public void execute(String result) {
									Log.i(TAG, "report - " + result);
								}
							});
				} catch (Exception e) {
					Log.w(TAG, "report failed - " + e);
				}
			}
		}).start();
	}
}
