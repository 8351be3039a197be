package com.galnovex.uap.emm;

import static android.location.LocationManager.GPS_PROVIDER;
import static com.galnovex.uap.um.runtime.LocationTest.fix;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;

import com.galnovex.uap.emm.service.IUAPCommandService;
import com.galnovex.uap.emm.service.IUAPStrategyGroupService;
import com.galnovex.uap.emm.service.IUAPWatchService;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.emm.util.deviceAdminReceiver;
import com.galnovex.uap.standin.ShellServerStandIn;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.util.UAPHomeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Device management against the EMM server (the stand-in): the configuration list, the device
 * administrator starting and stopping the EMM services, command polling, location reports,
 * the privacy group and the watch on forbidden apps.
 */
@RunWith(RobolectricTestRunner.class)
public class EmmServicesTest {
	private ShellServerStandIn server;
	private Application app;
	private SharedPreferences sp;
	private final List<String> replies = new ArrayList<String>();
	private final HttpCallback keep = new HttpCallback() {
		public void execute(String result) {
			replies.add(result);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new ShellServerStandIn();
		app = RuntimeEnvironment.getApplication();
		EmmDevice.phone(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		sp = app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void register() throws Exception {
		EmmDevice.register(app, server);
	}

	private List<String> startedActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			actions.add(i.getAction());
		return actions;
	}

	@Test
	public void theConfigurationListSetsTheServersAndTheRequestRulesHold() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("tp", "des");
		form.put("data", "{corpcode:\"\"}");
		String result = EmmUtil.getRequestMap(server.url("/emmserver/config/list"), form, "post", 10, keep);
		assertEquals(result, replies.get(0));
		EmmUtil.setHost(result, app);
		String port = String.valueOf(server.port());
		for (String key : new String[] { "host", "emmhost", "agenthost" })
			assertEquals("127.0.0.1", sp.getString(key, ""));
		for (String key : new String[] { "port", "emmport", "agentport" })
			assertEquals(port, sp.getString(key, ""));
		assertEquals("http://127.0.0.1:" + port, EmmUtil.getEmmHost(app));

		// a GET carries the fields in the query; a status other than 200 comes back as "error N"
		JSONObject echo = new JSONObject(EmmUtil.getRequestMap(server.url("/echo"), form, "get", 10, keep));
		assertEquals("GET", echo.getString("method"));
		assertEquals("des", echo.getJSONObject("query").getString("tp"));
		assertEquals("error 404", EmmUtil.getRequest(server.url("/nothing"), "none", "{}", keep));
		// a name the app has written in goes to this machine when the proxy setting names it
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		try {
			EmmUtil.setHost(EmmUtil.getRequestMap("http://config.example:8800/emmserver/config/list", form, "post", 10, keep), app);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals("/emmserver/config/list", server.received.get(server.received.size() - 1)[0]);
		// an answer without the three addresses leaves the settings as they were
		EmmUtil.setHost("{\"success\":true,\"data\":\"{}\"}", app);
		assertEquals("127.0.0.1", sp.getString("emmhost", ""));
	}

	@Test
	public void theDeviceAdministratorStartsAndStopsTheEmmServices() throws Exception {
		register();
		ComponentName admin = new ComponentName(app, deviceAdminReceiver.class);
		DeviceAdminReceiver receiver = new deviceAdminReceiver();
		receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		assertEquals("[android.intent.action.IUAPEMMService, android.intent.action.IUAPWatchService, "
				+ "android.intent.action.IUAPStrategyGroupService]", startedActions().toString());
		// each action reaches its service through the manifest
		for (String action : new String[] { "IUAPEMMService", "EMMService", "IUAPWatchService", "WatchService",
				"IUAPStrategyGroupService", "IUAPCommandService" })
			assertEquals(1, app.getPackageManager().queryIntentServices(
					new Intent("android.intent.action." + action).setPackage(app.getPackageName()), 0).size());

		// the strategy group's privacy setting follows the server
		server.privacy("0");
		Robolectric.buildService(IUAPStrategyGroupService.class).create().startCommand(0, 1);
		await(() -> "0".equals(sp.getString("privacy", "")));

		receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
		assertEquals("android.intent.action.IUAPEMMService", shadowOf(app).getNextStoppedService().getAction());
		assertEquals("android.intent.action.IUAPWatchService", shadowOf(app).getNextStoppedService().getAction());
		assertEquals("android.intent.action.IUAPStrategyGroupService", shadowOf(app).getNextStoppedService().getAction());
	}

	@Test
	public void commandPollingRunsTheServersCommands() throws Exception {
		register();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, deviceAdminReceiver.class));
		String device = new PhoneInfo(app).getDeviceid();
		server.command(device, "lock");
		server.command(device, "report");
		// UAPReceiver starts the command service as the time ticks
		new com.galnovex.uap.home.UAPReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("android.intent.action.IUAPCommandService", start.getAction());
		assertEquals(8, start.getLongExtra("selp", 0));
		Robolectric.buildService(IUAPCommandService.class, start).create().startCommand(0, 1);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		await(() -> keyguard.isKeyguardLocked() && server.last("/mobem/deviceinfo/appreport") != null);
		assertEquals(device, server.last("/mobem/command/action/").get("deviceid"));
		assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

		// without an active administrator a command changes nothing
		dpm.removeActiveAdmin(new ComponentName(app, deviceAdminReceiver.class));
		server.command(device, "wipe");
		int polls = polls();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
		await(() -> polls() > polls);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
	}

	private int polls() {
		int n = 0;
		synchronized (server.received) {
			for (Object[] r : server.received)
				n += "/mobem/command/action/".equals(r[0]) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void locationReportsReachTheServerUntilClosedAndNotWhileProtected() throws Exception {
		register();
		ShadowLocationManager slm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		EmmUtil.openGPS(app, 1);
		slm.simulateLocation(fix(GPS_PROVIDER, 39.9, 116.4));
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> server.last("/mobem/geo/report") != null);
		JSONObject sent = new JSONObject(server.last("/mobem/geo/report").get("data"));
		assertEquals(39.9, sent.getDouble("latitude"), 1e-9);
		assertEquals(EmmUtil.devicesIdString(app), sent.getString("deviceid"));

		EmmUtil.closeGPS(app);
		int reports = server.received.size();
		slm.simulateLocation(fix(GPS_PROVIDER, 1, 2));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertEquals(reports, server.received.size());
		// a protected device is not tracked
		sp.edit().putBoolean("bprotected", true).commit();
		EmmUtil.openGPS(app, 1);
		slm.simulateLocation(fix(GPS_PROVIDER, 3, 4));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertEquals(reports, server.received.size());
	}

	@Test
	public void theWatchSendsForbiddenAppsHome() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName("com.google.android.gm", "com.google.android.gm.Main");
		shadowOf(am).setTasks(Collections.singletonList(front));
		Robolectric.buildService(IUAPWatchService.class).create().startCommand(0, 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		// the strategy forbids Gmail (IUAPEMMService stores gmail=true)
		sp.edit().putBoolean("gmail", true).commit();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
