/*
 * Drives the shell's device-management code against a local HTTP server that records every request
 * in received and answers configuration, command, privacy and strategy calls. Most tests register
 * the device first, then start a service through Robolectric or a receiver. The services talk to
 * the server from other threads, so tests wait with await until the server has seen the expected
 * request. Shared state lives in the UAPHomeConfigure preferences and in the DevicePolicyManager
 * shadow, both read after each step. UnrootedDevice replaces RootManager, so root commands are
 * only recorded and always fail.
 */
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Device management against the EMM server (the stand-in): the configuration list, the device
 * administrator starting and stopping the EMM services, command polling, location reports,
 * the privacy group, the watch on forbidden apps and the strategy with its rules. The device is
 * not rooted (UnrootedDevice), so the strategy report's root command starts no process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmmServicesTest.UnrootedDevice.class, instrumentedPackages = "com.galnovex.uap.emm")
public class EmmServicesTest {
	/**
	 * The path the EMM service posts its strategy report to. strategyReport waits on the last
	 * request sent to it.
	 */
	private static final String STRATEGY = "/mobem/push/strategy";
	private ShellServerStandIn server;
	private Application app;
	private SharedPreferences sp;
	private DevicePolicyManager dpm;
	/**
	 * Every result the callback receives, in arrival order.
	 */
	private final List<String> replies = new ArrayList<String>();
	/**
	 * Passed to the request helpers so a test can compare what a helper returns with what it hands
	 * the callback.
	 */
	private final HttpCallback keep = new HttpCallback() {
		public void execute(String result) {
			replies.add(result);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new ShellServerStandIn();
		app = RuntimeEnvironment.getApplication();
		// Every test runs on a phone with a readable device id and location permission, so the
		// device id and location calls below are allowed.
		EmmDevice.phone(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		sp = app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
		dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	@After
	public void tearDown() {
		// Stops the server started for this test.
		server.stop();
	}

	private void register() throws Exception {
		EmmDevice.register(app, server);
	}

	/**
	 * Drains the queue of started services, so a later call only sees services started after this
	 * one.
	 */
	private List<String> startedActions() {
		List<String> actions = new ArrayList<String>();
		// getNextStartedService returns null once the queue is empty, which ends the loop.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			actions.add(i.getAction());
		return actions;
	}

	@Test
	public void theConfigurationListSetsTheServersAndTheRequestRulesHold() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("tp", "des");
		form.put("data", "{corpcode:\"\"}");
		// The map is sent as form fields, and the returned string must equal the one first handed
		// to the callback.
		String result = EmmUtil.getRequestMap(server.url("/emmserver/config/list"), form, "post", 10, keep);
		assertEquals(result, replies.get(0));
		// setHost reads the addresses from the answer and writes a host and port pair for each of
		// the three servers into the preferences.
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
		// A 404 comes back as the plain string "error 404", not as an exception.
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
		// The last recorded request shows that the configuration call reached the local server
		// through the proxy.
		assertEquals("/emmserver/config/list", server.received.get(server.received.size() - 1)[0]);
		// an answer without the three addresses leaves the settings as they were
		EmmUtil.setHost("{\"success\":true,\"data\":\"{}\"}", app);
		assertEquals("127.0.0.1", sp.getString("emmhost", ""));
		// addresses without a port: the hosts are kept and the ports left empty
		EmmUtil.setHost("{success: true, data: {config_ma_url: 'http://ma.example', config_cloud_url: 'http://emm.example',"
				+ " config_agent_url: 'http://agent.example'}}", app);
		// With no port in an address, only the host is taken, and each port key is set to an empty
		// string rather than removed.
		assertEquals("emm.example", sp.getString("emmhost", ""));
		assertEquals("agent.example", sp.getString("agenthost", ""));
		for (String key : new String[] { "port", "emmport", "agentport" })
			assertEquals("", sp.getString(key, null));
	}

	@Test
	public void theDeviceAdministratorStartsAndStopsTheEmmServices() throws Exception {
		register();
		ComponentName admin = new ComponentName(app, deviceAdminReceiver.class);
		DeviceAdminReceiver receiver = new deviceAdminReceiver();
		// Enabling the administrator starts three services in this order: EMM, watch, then
		// strategy group.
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
		// startCommand runs on this thread, but the privacy value arrives from the server later,
		// so the test waits for it.
		Robolectric.buildService(IUAPStrategyGroupService.class).create().startCommand(0, 1);
		await(() -> "0".equals(sp.getString("privacy", "")));

		// Disabling stops the same three services, in the order they were started.
		receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
		assertEquals("android.intent.action.IUAPEMMService", shadowOf(app).getNextStoppedService().getAction());
		assertEquals("android.intent.action.IUAPWatchService", shadowOf(app).getNextStoppedService().getAction());
		assertEquals("android.intent.action.IUAPStrategyGroupService", shadowOf(app).getNextStoppedService().getAction());
	}

	@Test
	public void commandPollingRunsTheServersCommands() throws Exception {
		register();
		// Commands take effect only while the app's administrator is active.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, deviceAdminReceiver.class));
		String device = new PhoneInfo(app).getDeviceid();
		// Queues two commands for this device id, which the server hands out when the command
		// service polls.
		server.command(device, "lock");
		server.command(device, "report");
		// UAPReceiver starts the command service as the time ticks
		new com.galnovex.uap.home.UAPReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("android.intent.action.IUAPCommandService", start.getAction());
		assertEquals(8, start.getLongExtra("selp", 0));
		// The service is built from the exact intent the receiver sent, so it sees the same
		// extras.
		Robolectric.buildService(IUAPCommandService.class, start).create().startCommand(0, 1);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Waits until the lock command has locked the keyguard and the report command has posted
		// an app report.
		await(() -> keyguard.isKeyguardLocked() && server.last("/mobem/deviceinfo/appreport") != null);
		assertEquals(device, server.last("/mobem/command/action/").get("deviceid"));
		// Only lock and report were queued, so no wipe has been called.
		assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

		// without an active administrator a command changes nothing
		dpm.removeActiveAdmin(new ComponentName(app, deviceAdminReceiver.class));
		server.command(device, "wipe");
		int polls = polls();
		// Advancing the main looper by 8 seconds, then waiting until the command count rises,
		// shows that a later poll fetched the queued wipe.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
		await(() -> polls() > polls);
		// The pause and the idle give that poll's answer time to be handled before the wipe count
		// is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
	}

	private int polls() {
		int n = 0;
		// Locks the server's list while counting, since the server adds to it from its own thread.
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
		// A fix is fed through the location manager shadow and the main looper is idled so the
		// listener runs. The report itself arrives later, hence the wait.
		slm.simulateLocation(fix(GPS_PROVIDER, 39.9, 116.4));
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> server.last("/mobem/geo/report") != null);
		JSONObject sent = new JSONObject(server.last("/mobem/geo/report").get("data"));
		assertEquals(39.9, sent.getDouble("latitude"), 1e-9);
		// The report names the device with the same string devicesIdString builds.
		assertEquals(EmmUtil.devicesIdString(app), sent.getString("deviceid"));

		EmmUtil.closeGPS(app);
		// The request count before the next fix, which must not grow.
		int reports = server.received.size();
		slm.simulateLocation(fix(GPS_PROVIDER, 1, 2));
		shadowOf(Looper.getMainLooper()).idle();
		// The pause gives any report that was started time to arrive before the counts are
		// compared.
		Thread.sleep(200);
		assertEquals(reports, server.received.size());
		// a protected device is not tracked
		sp.edit().putBoolean("bprotected", true).commit();
		// GPS is opened again with bprotected set, so the protection flag is the only difference
		// from the first case.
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
		// The running task list is replaced so that the app the "gmail" key controls is on top.
		shadowOf(am).setTasks(Collections.singletonList(front));
		Robolectric.buildService(IUAPWatchService.class).create().startCommand(0, 1);
		// While the "gmail" flag is unset, the watch leaves that app in front and starts no
		// activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		// the strategy forbids Gmail (IUAPEMMService stores gmail=true)
		sp.edit().putBoolean("gmail", true).commit();
		// Advancing the looper 2 seconds lets the watch check again with the flag set, and it then
		// starts the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void theEmmServiceAppliesTheServersStrategyAndReportsBack() throws Exception {
		register();
		ComponentName admin = activeAdmin();
		// The server's strategy: privacy "0", letter-and-figure passwords of at least 6
		// characters, lock after 5 minutes, camera forbidden.
		server.strategy(new JSONObject("{schema: {privacy: '0'}, strategy: {userpassword: {passContent: 'letterAndFigure',"
				+ " minPassLength: '6', autolock: '5'}}, funlimit: {allowUserCamera: '0'}}"));
		JSONObject report = strategyReport(admin);
		// letterAndFigure maps to alphanumeric quality.
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
		assertEquals(6, dpm.getPasswordMinimumLength(admin));
		// autolock is in minutes, so 5 becomes 5 × 60 × 1000 = 300000 ms.
		assertEquals(5 * 60 * 1000, dpm.getMaximumTimeToLock(admin));
		// allowUserCamera "0" means forbidden, so the camera is disabled.
		assertTrue(dpm.getCameraDisabled(admin));
		assertEquals("0", sp.getString("privacy", ""));
		// the report names the device and its password rules; su could not be started
		assertEquals(EmmUtil.devicesIdString(app), report.getString("devid"));
		assertEquals("6", report.getJSONObject("strategy").getJSONObject("userpassword").getString("minPassLength"));
		// isroot is "false" because RootCommand returned false. The only root command attempted
		// lists the app's code path.
		assertEquals("false", report.getJSONObject("strategy").getString("isroot"));
		assertEquals(Collections.singletonList("ls " + app.getPackageCodePath()), UnrootedDevice.commands);
	}

	@Test
	public void eachStrategyRuleReachesTheDeviceAndARefusedStrategyChangesNothing() throws Exception {
		register();
		ComponentName admin = activeAdmin();
		// Each value starts opposite to the strategy's outcome, so every assertion below shows a
		// change the strategy made. Privacy is the exception and is expected to stay "1".
		dpm.setCameraDisabled(admin, true);
		sp.edit().putBoolean("gmail", true).putString("privacy", "1").commit();
		JSONObject group = new JSONObject("{schema: {}, strategy: {userpassword: {passContent: 'complex', minPassLength: '8',"
				+ " minFigure: '1', minLetter: '2', minLowerLetter: '3', minUpperLetter: '4', minSymbol: '5',"
				+ " minNotLetter: '6', historyRecord: '3', effectiveDays: '30', maxErrorNum: '10', autolock: '2'}},"
				+ " funlimit: {allowUserCamera: '1', allowUserGallery: '0', allowGoogleMapAndNavigation: '0',"
				+ " allowUserGmail: '1'}}");
		server.strategy(group);
		// The saved strategy file must hold the server's group wrapped in a "strategygroup" array.
		String reply = new JSONObject().put("strategygroup", new JSONArray().put(group)).toString();
		strategyReport(admin);
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, dpm.getPasswordQuality(admin));
		// The nine password numbers land one to one: length 8, figures 1, letters 2, lower case 3,
		// upper case 4, symbols 5, non-letters 6, history 3, failures before wipe 10.
		assertEquals("[8, 1, 2, 3, 4, 5, 6, 3, 10]", Arrays.toString(new int[] {
				dpm.getPasswordMinimumLength(admin), dpm.getPasswordMinimumNumeric(admin),
				dpm.getPasswordMinimumLetters(admin), dpm.getPasswordMinimumLowerCase(admin),
				dpm.getPasswordMinimumUpperCase(admin), dpm.getPasswordMinimumSymbols(admin),
				dpm.getPasswordMinimumNonLetter(admin), dpm.getPasswordHistoryLength(admin),
				dpm.getMaximumFailedPasswordsForWipe(admin) }));
		// effectiveDays is in days, so 30 becomes 30 × 86400000 ms.
		assertEquals(30 * 86400000L, dpm.getPasswordExpirationTimeout(admin));
		// autolock 2 gives 2 × 60 × 1000 = 120000 ms.
		assertEquals(2 * 60 * 1000, dpm.getMaximumTimeToLock(admin));
		// "0" forbids: the camera is allowed again, the watch keeps the gallery and the maps away
		assertFalse(dpm.getCameraDisabled(admin));
		// Gallery and maps at "0" set their watch keys to true, while allowUserGmail "1" sets the
		// "gmail" key to false.
		assertTrue(sp.getBoolean("gallery", false) && sp.getBoolean("googlemap", false));
		assertFalse(sp.getBoolean("gmail", true));
		// a schema without privacy keeps the device's
		assertEquals("1", sp.getString("privacy", ""));
		// The file is written after the report and off the test thread, so the test waits for its
		// content.
		await(() -> reply.equals(EmmUtil.read(app, "EMM.json")));

		// a server without a strategy for the device answers with an exception: nothing is applied,
		// reported or saved
		server.strategy(null);
		// A marker value: if the refused strategy were applied, this lock time would change.
		dpm.setMaximumTimeToLock(admin, 1);
		int requests = server.received.size();
		ServiceController<IUAPEMMService> service = startEmm(admin);
		// Exactly one new request, the strategy fetch, is expected. The pause leaves room for any
		// further request before counting.
		await(() -> server.received.size() > requests);
		Thread.sleep(200);
		service.destroy();
		assertEquals(requests + 1, server.received.size());
		assertEquals(1, dpm.getMaximumTimeToLock(admin));
		assertEquals(reply, EmmUtil.read(app, "EMM.json"));
	}

	/** the app's device administrator, enabled by the user */
	private ComponentName activeAdmin() {
		ComponentName admin = new ComponentName(app, deviceAdminReceiver.class);
		// Marks the app's receiver as active in the DevicePolicyManager shadow, so the policy
		// setters accept this admin.
		shadowOf(dpm).setActiveAdmin(admin);
		return admin;
	}

	/** starts the EMM service as the device administrator's start leaves it */
	private ServiceController<IUAPEMMService> startEmm(ComponentName admin) {
		// Replays the administrator's enable handling, then takes the next queued start and uses
		// it as the EMM service's start intent.
		new deviceAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		Intent start = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(IUAPEMMService.class, start).create().startCommand(0, 1);
	}

	/** the report the EMM service sends back after applying the server's strategy */
	private JSONObject strategyReport(ComponentName admin) throws Exception {
		// Cleared so the recorded root commands belong to this run only.
		UnrootedDevice.commands.clear();
		ServiceController<IUAPEMMService> service = startEmm(admin);
		try {
			// A post to the strategy path counts only once its data contains "response"; other
			// posts to that path do not end the wait.
			await(() -> server.last(STRATEGY) != null && server.last(STRATEGY).get("data").contains("\"response\""));
			return new JSONObject(server.last(STRATEGY).get("data"));
		} finally {
			// The service is destroyed in finally, whether or not the wait succeeded.
			service.destroy();
		}
	}

	@Test
	public void eachPasswordContentHasItsQualityAndTheExpiryAndLockRulesHold() throws Exception {
		ComponentName admin = activeAdmin();
		// Built directly with the policy manager and admin, without the server, so its rule
		// methods can be called one at a time.
		StrategyGroup group = new StrategyGroup(dpm, null, admin, app);
		String[] contents = { "letter", "figure", "any" };
		int[] qualities = { DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC,
				DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED };
		for (int i = 0; i < contents.length; i++) {
			// Each content gets a different minimum length, 4, 5 and 6, so a value left over from
			// the previous pass would show.
			group.pwdDPM(password("{passContent: '" + contents[i] + "', minPassLength: '" + (4 + i) + "'}"));
			assertEquals(contents[i], qualities[i], dpm.getPasswordQuality(admin));
			assertEquals(contents[i], 4 + i, dpm.getPasswordMinimumLength(admin));
		}
		// the expiry is set again only when its number of days changes
		group.pwdDPM(password("{effectiveDays: '30'}"));
		dpm.setPasswordExpirationTimeout(admin, 1);
		// The first call recorded 30 days. The manual change to 1 survives this call with the same
		// 30, so the setter was skipped.
		group.pwdDPM(password("{effectiveDays: '30'}"));
		assertEquals(1, dpm.getPasswordExpirationTimeout(admin));
		group.pwdDPM(password("{effectiveDays: '7'}"));
		assertEquals(7 * 86400000L, dpm.getPasswordExpirationTimeout(admin));
		// a lock time that is no number of minutes lifts the limit; without the administrator it stays
		group.lockDPM("5");
		// "5m" is not a whole number of minutes, so the limit drops to 0.
		group.lockDPM("5m");
		assertEquals(0, dpm.getMaximumTimeToLock(admin));
		group.lockDPM("5");
		dpm.removeActiveAdmin(admin);
		// With the administrator removed, the empty value does not reach the device, and the 5
		// minutes set just before remain once the admin is active again.
		group.lockDPM("");
		shadowOf(dpm).setActiveAdmin(admin);
		assertEquals(5 * 60 * 1000, dpm.getMaximumTimeToLock(admin));
	}

	/** the password part of a strategy, read as the EMM service reads it */
	private static UserPWD password(String json) throws Exception {
		// Parses the JSON as a whole strategy holding only a userpassword part, then returns the
		// parsed password rules.
		StrategyDAO strategy = new StrategyDAO();
		strategy.fromJson(new JSONObject("{userpassword: " + json + "}"));
		return strategy.userpwd;
	}

	/** RootManager on a device that is not rooted: su cannot be started, and nothing runs */
	@Implements(RootManager.class)
	public static class UnrootedDevice {
		/**
		 * A synchronized list, as the service fills it while the test reads it.
		 */
		static final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected static boolean RootCommand(String command) {
			commands.add(command);
			return false;
		}
	}
}
