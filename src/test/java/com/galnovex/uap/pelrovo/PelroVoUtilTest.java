package com.galnovex.uap.pelrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.galnovex.uap.ui.SouSiSettingActivity;
import com.galnovex.uap.um.base.UMEventArgs;
import com.pelrovo.agent.android.module.events.EventServerSupport;
import com.pelrovo.server.EventCollectionServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the app start's calls start the event API on the settings' server and set the user. */
@RunWith(RobolectricTestRunner.class)
public class PelroVoUtilTest {
	private EventServerSupport support;

	@Before
	public void setUp() throws Exception {
		support = new EventServerSupport();
	}

	@After
	public void tearDown() {
		support.server.stop();
	}

	@Test
	public void appStartStartsTheEventApiAndLoginSetsTheUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
		String[] hostPort = support.server.hostPort().split(":");
		app.getSharedPreferences("UAPHomeConfigure", 0).edit().putString("agenthost", hostPort[0]).putString("agentport", hostPort[1])
				.putString("appkey", "key-1").putString("enterpriseID", "ent-1").commit();
		// a screen of the app shell (its start, UAPHomeStart, waits for the IM core)
		SouSiSettingActivity act = Robolectric.buildActivity(SouSiSettingActivity.class).setup().get();

		// as UAPHomeStart.onCreate calls them
		PelroVoUtil.startAgent(UMEventArgs.obtain(act));
		PelroVoUtil.startFps();
		// as UAPLoad's login calls it
		UMEventArgs args = UMEventArgs.obtain(act);
		args.put("userTel", "13800000000");
		PelroVoUtil.setUserInfo(args);

		// $AppStart (sent once the host is set, at the latest with the next message) and the user's profile
		assertEquals("track", support.await("$AppStart").getString("type"));
		assertEquals("13800000000", support.await("profile_set").getJSONObject("properties").getString("userTel"));
		EventCollectionServer.Received first = support.requests.get(0);
		assertEquals("key-1", first.headers.get("token"));
		assertEquals("ent-1", first.headers.get("accountId"));
		assertEquals("dev-9", first.headers.get("deviceId"));

		// the frames drawn in a window of 10 s give one $AppFps event (each vsync moves the clock on)
		long start = SystemClock.uptimeMillis();
		while (SystemClock.uptimeMillis() - start < 11000)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(support.await("$AppFps").getJSONObject("properties").getLong("fps") > 0);
	}
}
