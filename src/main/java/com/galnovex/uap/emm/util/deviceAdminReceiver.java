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
	public void onDisabled(Context context, Intent intent) {
		UAPHomeHelper.closeEmm(context);
	}
}
