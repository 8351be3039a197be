package com.galnovex.uap.pelrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;

import com.galnovex.uap.db.R;
import com.galnovex.uap.home.UAPHomeStart;
import com.galnovex.uap.home.UAPLoad;
import com.galnovex.uap.setting.SettingsTest;
import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.galnovex.uap.util.UAPHomeHelper;
import com.pelrovo.agent.android.module.events.EventServerSupport;
import com.pelrovo.server.EventCollectionServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The app's start starts the event API on the settings' server, and its login sets the user. */
@RunWith(RobolectricTestRunner.class)
public class PelroVoUtilTest {
	private EventServerSupport support;

	@Before
	public void setUp() throws Exception {
		// The support's server collects the event requests and is stopped after the test.
		support = new EventServerSupport();
	}

	@After
	public void tearDown() {
		support.server.stop();
	}

	@Test
	public void appStartStartsTheEventApiAndLoginSetsTheUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device ID the events carry in their deviceId header.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
		String[] hostPort = support.server.hostPort().split(":");
		// The agent host and port point the event API at this server; appkey and enterpriseID come
		// back as the token and accountId headers.
		app.getSharedPreferences("UAPHomeConfigure", 0).edit().putString("agenthost", hostPort[0]).putString("agentport", hostPort[1])
				.putString("appkey", "key-1").putString("enterpriseID", "ent-1").commit();
		// the launcher activity's start; the display's frames come as the clock moves, not all at once
		ShadowChoreographer.setPaused(true);
		Robolectric.buildActivity(UAPHomeStart.class).setup();
		// the login, offline, of a user who logged in before (it keeps the user in the settings provider)
		SettingsTest.providerReady(app);
		UMEncrypt des = UMProtocolManager.getEncryption("des");
		// The DES-encoded user and password, as a previous login left them.
		UAPHomeHelper.save(new JSONObject().put("user", des.encode("13800000000")).put("password", des.encode("secret")).toString(),
				"usergroup", app);
		UAPLoad load = Robolectric.buildActivity(UAPLoad.class).setup().get();
		((EditText) load.findViewById(R.id.txtUser)).setText("13800000000");
		((EditText) load.findViewById(R.id.txtPwd)).setText("secret");
		load.findViewById(R.id.btnOffline).performClick();

		// $AppStart (sent once the host is set, at the latest with the next message) and the user's profile
		assertEquals("track", support.await("$AppStart").getString("type"));
		assertEquals("13800000000", support.await("profile_set").getJSONObject("properties").getString("userTel"));
		// The first request carries the headers taken from the settings.
		EventCollectionServer.Received first = support.requests.get(0);
		assertEquals("key-1", first.headers.get("token"));
		assertEquals("ent-1", first.headers.get("accountId"));
		assertEquals("dev-9", first.headers.get("deviceId"));

		// the frames drawn in a window of 10 s give one $AppFps event
		long start = SystemClock.uptimeMillis();
		while (SystemClock.uptimeMillis() - start < 11000)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		assertTrue(support.await("$AppFps").getJSONObject("properties").getLong("fps") > 0);
	}
}
