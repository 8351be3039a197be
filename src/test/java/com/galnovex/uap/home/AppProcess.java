package com.galnovex.uap.home;

import android.app.ActivityManager;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.uap.db.R;

import java.lang.reflect.Field;
import java.util.Collections;

import org.robolectric.Shadows;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part before the app starts in Robolectric (every test, and the start): a new process
 * of the app. The running processes hold the app's own, as a device reports it (its pid, the
 * package as process name), so the manifest's UAPHomeApplication finds its name (Robolectric
 * reports no process unless set); and the IM, whose YYIMChat outlives a test in Robolectric, is
 * not initialised yet, so the application's YYIMChat.init keeps this start's context.
 */
public class AppProcess implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		// Named by the package of R with this process's own pid, as a device lists the app's main
		// process; foreground, since the app is starting.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				R.class.getPackage().getName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		Shadows.shadowOf(Shadow.<ActivityManager>newInstanceOf(ActivityManager.class))
				.setProcesses(Collections.singletonList(process));
		try {
			// The field is private and outlives a test, so it is reset by reflection. Without the
			// reset, YYIMChat.init would keep an earlier test's context.
			Field inited = YYIMChat.class.getDeclaredField("sdkInited");
			inited.setAccessible(true);
			inited.setBoolean(YYIMChat.getInstance(), false);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the setup instead of letting the IM keep a stale
			// state.
			throw new IllegalStateException(e);
		}
	}
}
