package com.galnovex.uap.emm.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.um.log.Log;

import java.util.List;

/**
 * Keeps the apps the EMM strategy forbids closed: every 2 s it looks at the app in front, and
 * when the strategy (IUAPEMMService, UAPHomeConfigure gallery, googlemap, gmail) forbids it,
 * it brings the home screen up instead. Started by the welcome screen (action
 * android.intent.action.WatchService) and with the EMM strategy (action
 * android.intent.action.IUAPWatchService).
 */
public class IUAPWatchService extends Service {
	private static final long PERIOD = 2000;
	private static final String[][] FORBIDDEN = {
			{ "gallery", "com.android.gallery3d", "com.google.android.apps.photos" },
			{ "googlemap", "com.google.android.apps.maps" },
			{ "gmail", "com.google.android.gm" } };
	private final Handler handler = new Handler();

	private final Runnable watch = new Runnable() {
		@Override
		public void run() {
			if (EmmUtil.isOpenEMM)
				check();
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(watch);
		handler.post(watch);
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void check() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return;
		String front = tasks.get(0).topActivity.getPackageName();
		SharedPreferences sp = getSharedPreferences(EmmUtil.APPLOCK, Context.MODE_PRIVATE);
		for (String[] rule : FORBIDDEN) {
			if (!sp.getBoolean(rule[0], false))
				continue;
			for (int i = 1; i < rule.length; i++) {
				if (rule[i].equals(front)) {
					Log.i("IUAPWatchService", "forbidden by the strategy - " + front);
					startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(watch);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
