package com.galnovex.uap.emm.util;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnovex.uap.util.UAPHomeHelper;

/**
 * The app's device administrator (policies in xml/device_admin): once the user enables it, the
 * EMM strategy starts for a registered EMM user; when it is disabled, the strategy stops.
 */
public class deviceAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		UAPHomeHelper.openEmm(context);
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		return "关闭设备管理后，企业移动管理的安全策略将不再执行";
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		UAPHomeHelper.closeEmm(context);
	}
}
