/*
 * Tests the shell's stored settings against a ShellServerStandIn started fresh in setUp and
 * stopped in tearDown, with EmmDevice.phone run on the application before each test. The settings
 * provider is reached through the content resolver on SettingCommon URIs, but only after
 * providerReady has seen it answer. Activities are built with Robolectric, filled in and clicked,
 * and results are read back from the server's recorded requests, the UAPHomeConfigure and
 * UAPConfigPrivate preferences, the provider's rows and toasts. providerReady is public and static
 * so that SettingsHubTest and the event test call it too before touching the provider.
 */
package com.galnovex.uap.setting;

import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.emm.EmmDevice;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.setting.provider.SettingCommon;
import com.galnovex.uap.standin.ShellServerStandIn;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.galnovex.uap.um.service.SettingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings the shell keeps: the settings provider's rows, the EMM device registration
 * against the EMM server (the stand-in) and the device screen it leads to, About, and the
 * encrypted EMM login.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * A new server per test, so accounts and recorded requests don't carry over between tests.
	 */
	private ShellServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new ShellServerStandIn();
		app = RuntimeEnvironment.getApplication();
		EmmDevice.phone(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads a view's text as a String. The cast fails if the id belongs to a view that is not a
	 * TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the provider builds its database on a thread of its own: waits until it answers */
	public static void providerReady(Context app) throws Exception {
		// Only NullPointerException counts as not ready and leads to another poll; any other
		// exception from the query leaves the lambda.
		await(() -> {
			try {
				app.getContentResolver().query(SettingCommon.URI_USER, null, null, null, null).close();
				return true;
			} catch (NullPointerException notYet) {
				return false;
			}
		});
	}

	@Test
	public void settingsProviderUpdatesAndReadsBackHostAndUserRows() throws Exception {
		ContentValues host = new ContentValues();
		host.put("host", "ma.local");
		host.put("port", "8080");
		host.put("ishttps", "1");
		providerReady(app);
		app.getContentResolver().update(SettingCommon.URI_HOST, new ContentValues(host), null, null);
		// The agent row starts as a copy of the host row and differs in application and host. The
		// provider keeps it apart from the default row, as the uap_agent query below shows.
		ContentValues agent = new ContentValues(host);
		agent.put("application", "uap_agent");
		agent.put("host", "agent.local");
		app.getContentResolver().update(SettingCommon.URI_HOST, agent, null, null);
		host.put("port", "9090");
		// Updating the default row again with port 9090 reports one row changed, and 9090 is what
		// getUser reads back.
		assertEquals(1, app.getContentResolver().update(SettingCommon.URI_HOST, host, null, null));

		String enc = UMProtocolManager.getEncryption("des").encode("li");
		// A plain name and then a DES-encoded one are written in turn. The count of 1 afterwards
		// shows the provider keeps a single user row, holding the last one written.
		for (String user : new String[] { "zhang", enc }) {
			ContentValues u = new ContentValues();
			u.put("user", user);
			u.put("passwd", UMProtocolManager.getEncryption("des").encode("pw"));
			u.put("token", "t");
			u.put("isoffline", "false");
			app.getContentResolver().update(SettingCommon.URI_USER, u, null, null);
		}
		Cursor c = app.getContentResolver().query(SettingCommon.URI_USER, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		// what the settings read: the default host row and the user, decoded
		SettingInfo s = SettingCommon.getUser(app);
		assertEquals("ma.local", s.getHost());
		assertEquals("9090", s.getPort());
		assertTrue(s.isHttps());
		assertEquals("li", s.getUser());
		assertEquals("pw", s.getPasswd());
		c = app.getContentResolver().query(SettingCommon.URI_HOST, null, "application=?", new String[] { "uap_agent" }, null);
		assertTrue(c.moveToFirst());
		// Column 0 of a host row is its host.
		assertEquals("agent.local", c.getString(0));
		c.close();
	}

	@Test
	public void emmRegistrationRegistersTheDeviceThroughTheServerAndShowsTheDevice() throws Exception {
		server.account("wang", "secret");
		// The server account wang/secret is what the registration must log in with, and corp1
		// travels as companyid in the report request.
		EmmRegistActivity regist = Robolectric.buildActivity(EmmRegistActivity.class).setup().get();
		((EditText) regist.findViewById(R.id.txtIp)).setText("127.0.0.1");
		((EditText) regist.findViewById(R.id.txtPort)).setText(String.valueOf(server.port()));
		((EditText) regist.findViewById(R.id.txtUser)).setText("wang");
		((EditText) regist.findViewById(R.id.txtPwd)).setText("secret");
		((EditText) regist.findViewById(R.id.txtCode)).setText("corp1");
		regist.findViewById(R.id.btnLogin).performClick();
		// Registration talks to the server off the main thread, and finishing the activity marks
		// success.
		await(() -> regist.isFinishing());

		String device = EmmUtil.devicesIdString(app);
		assertEquals("wang", server.deviceUser(device));
		assertEquals("corp1", new org.json.JSONObject(server.last("/mobem/deviceinfo/report").get("data"))
				.getJSONObject("servicecontext").getJSONObject("params").getString("companyid"));
		SharedPreferences sp = app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
		// The registration stores the EMM port and also writes the entered IP as host in
		// UAPHomeConfigure.
		assertEquals(String.valueOf(server.port()), sp.getString("emmport", ""));
		assertEquals("127.0.0.1", sp.getString("host", ""));
		assertEquals("wang", new UMSharedPreferences(app).getEMMUser());
		// getNextStartedActivity consumes the start, and the device screen is then built from that
		// same intent.
		Intent next = shadowOf(regist).getNextStartedActivity();
		assertEquals(EmmDeviceinfoActivity.class.getName(), next.getComponent().getClassName());
		// the EMM strategy started with the registration
		assertEquals("android.intent.action.IUAPEMMService", shadowOf(app).getNextStartedService().getAction());

		EmmDeviceinfoActivity info = Robolectric.buildActivity(EmmDeviceinfoActivity.class, next).setup().get();
		// The device screen fills its fields after it is created, so the test waits for the user
		// text before comparing.
		await(() -> text(info, R.id.txtUser).length() > 0);
		assertEquals("当前用户 : wang", text(info, R.id.txtUser));
		assertEquals("设备 ID: " + device, text(info, R.id.deviceId));
		// Only the used-memory marker is checked, because the figure in front of it depends on the
		// runtime.
		assertTrue(text(info, R.id.memory).contains("M已用"));
	}

	@Test
	public void emmRegistrationShowsWhatGoesWrong() throws Exception {
		server.account("wang", "secret");
		EmmRegistActivity regist = Robolectric.buildActivity(EmmRegistActivity.class).setup().get();
		// Each row is port, user, password, expected toast and expected stored EMM user
		// afterwards. The same activity is reused, so each case also shows that a failure leaves
		// the screen ready for another try.
		String[][] cases = {
				// wrong password: the server's message; the login is kept for another try
				{ String.valueOf(server.port()), "wang", "guess", "用户名或密码错误", "wang" },
				// no such user (status 4): the message, and the stored EMM user is dropped
				{ String.valueOf(server.port()), "zhao", "x", "用户不存在 - zhao", "" },
				// nothing listens there
				{ "1", "wang", "secret", "请检查网络 、服务器", "" } };
		for (String[] c : cases) {
			// Reset so the await waits for this case's toast, not the previous case's.
			ShadowToast.reset();
			((EditText) regist.findViewById(R.id.txtIp)).setText("127.0.0.1");
			((EditText) regist.findViewById(R.id.txtPort)).setText(c[0]);
			((EditText) regist.findViewById(R.id.txtUser)).setText(c[1]);
			((EditText) regist.findViewById(R.id.txtPwd)).setText(c[2]);
			regist.findViewById(R.id.btnLogin).performClick();
			await(() -> ShadowToast.getLatestToast() != null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertEquals(c[4], new UMSharedPreferences(app).getEMMUser());
		}
		// After all three failures the screen is still open and has started nothing.
		assertFalse(regist.isFinishing());
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheAppVersion() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// The version is read from the package manager, so the test follows whatever versionName
		// the build has.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals(version, text(about, R.id.devicesid));
		about.findViewById(R.id.setting_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void encryptedPreferencesKeepTheEmmLoginEncoded() throws Exception {
		UMSharedPreferences prefs = new UMSharedPreferences(app);
		prefs.putEMMUser("wang");
		prefs.putEMMPasswd("secret");
		SharedPreferences raw = app.getSharedPreferences("UAPConfigPrivate", Context.MODE_PRIVATE);
		// The stored value differs from the plain name but decodes with des. UMSharedPreferences
		// therefore writes the user DES-encoded under emmusercode in UAPConfigPrivate.
		assertNotEquals("wang", raw.getString("emmusercode", ""));
		assertEquals("wang", UMProtocolManager.getEncryption("des").decode(raw.getString("emmusercode", "")));
		assertEquals("wang", prefs.getEMMUser());
		assertEquals("secret", prefs.getEMMPasswd());
		// the EMM calls go out only with a full login
		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit().putString("emmhost", "h")
				.putString("emmport", "1").commit();
		// couldGetCommand is true with emmhost, emmport, user and password all set, and false once
		// only the password is emptied.
		assertTrue(EmmUtil.couldGetCommand(app));
		prefs.putEMMPasswd("");
		assertFalse(EmmUtil.couldGetCommand(app));
	}

	@Test
	public void maServerAndMaLoginStoreTheServerAndTheSignOnToken() throws Exception {
		providerReady(app);
		server.account("li", "pw");
		ActivityController<MAConfigActivity> cfg = Robolectric.buildActivity(MAConfigActivity.class).setup();
		((EditText) cfg.get().findViewById(R.id.txtHost)).setText("127.0.0.1");
		((EditText) cfg.get().findViewById(R.id.txtPort)).setText(String.valueOf(server.port()));
		cfg.get().findViewById(R.id.btnSave).performClick();
		// Saving the MA server sets SYNC_SSOAPPS as the activity result. The host goes into the
		// provider's host row, and the port into UAPHomeConfigure too.
		assertEquals(UAPToken.SYNC_SSOAPPS, shadowOf(cfg.get()).getResultCode());
		assertEquals("127.0.0.1", SettingCommon.getUser(app).getHost());
		assertEquals(String.valueOf(server.port()),
				app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).getString("port", ""));

		MALoginActivity login = Robolectric.buildActivity(MALoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUser)).setText("li");
		((EditText) login.findViewById(R.id.txtPwd)).setText("x");
		// A wrong password gives the server's message as a toast, and the screen stays open.
		login.findViewById(R.id.btnLogin).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		((EditText) login.findViewById(R.id.txtPwd)).setText("pw");
		login.findViewById(R.id.btnLogin).performClick();
		await(() -> login.isFinishing());
		// On success the activity finishes with result code 168168. The provider's user row then
		// holds the plain user in column 0 and a 36-character token in column 2.
		assertEquals(168168, shadowOf(login).getResultCode());
		Cursor c = app.getContentResolver().query(SettingCommon.URI_USER, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("li", c.getString(0));
		assertEquals(36, c.getString(2).length());
		c.close();
		String sent = server.last("/umserver/SSOLogin").get("data");
		// The password reads as pw in the recorded SSOLogin data, under
		// servicecontext.params.pass.
		assertEquals("pw", new org.json.JSONObject(sent).getJSONObject("servicecontext").getJSONObject("params").getString("pass"));
		// the screen opened again shows the user and password it kept
		MALoginActivity again = Robolectric.buildActivity(MALoginActivity.class).setup().get();
		assertEquals("li", ((EditText) again.findViewById(R.id.txtUser)).getText().toString());
		assertEquals("pw", ((EditText) again.findViewById(R.id.txtPwd)).getText().toString());

		// https chosen for the MA server shows again and stays when only the host is changed
		MAConfigActivity https = Robolectric.buildActivity(MAConfigActivity.class).setup().get();
		((CheckBox) https.findViewById(R.id.chkHttps)).setChecked(true);
		https.findViewById(R.id.btnSave).performClick();
		MAConfigActivity reopened = Robolectric.buildActivity(MAConfigActivity.class).setup().get();
		assertTrue(((CheckBox) reopened.findViewById(R.id.chkHttps)).isChecked());
		((EditText) reopened.findViewById(R.id.txtHost)).setText("ma.example");
		reopened.findViewById(R.id.btnSave).performClick();
		c = app.getContentResolver().query(SettingCommon.URI_HOST, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("ma.example", c.getString(0));
		// Column 2 of the host row is ishttps, still 1 after the save that changed only the host.
		assertEquals("1", c.getString(2));
		c.close();
		// the EMM server's https setting is its own
		assertFalse(app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).getBoolean("ishttps", false));
	}
}
