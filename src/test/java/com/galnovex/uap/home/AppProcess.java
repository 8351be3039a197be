package com.galnovex.uap.home;

import android.app.ActivityManager;

import com.galnovex.uap.db.R;

import java.util.Collections;

import org.robolectric.Shadows;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part before the app starts in Robolectric (every test, and the start): the running
 * processes hold the app's own, as a device reports it (its pid, the package as process name), so
 * the manifest's UAPHomeApplication finds its name. Robolectric reports no process unless set.
 */
public class AppProcess implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				R.class.getPackage().getName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		Shadows.shadowOf(Shadow.<ActivityManager>newInstanceOf(ActivityManager.class))
				.setProcesses(Collections.singletonList(process));
	}
}
