/*
 * Exercises UAPConfigActivity, the settings hub, against a ShellServerStandIn that setUp obtains
 * from EmmDevice.registered, where the device is already tied to the user wang; tearDown stops it.
 * Tests build hubs with hub() and read where a click led with opened(), which consumes the next
 * start recorded by the Robolectric shadow. Actions that go to the server finish off the main
 * thread, so results are polled with DynamicWindow.await, and the main looper is idled where
 * posted follow-up work must run. The tests cover the entries, logout, backup and restore, restore
 * parsing of bad data, and the MA and UM logins.
 */
package com.galnovex.uap.setting;

import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.emm.EmmDevice;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.home.StartHost;
import com.galnovex.uap.home.UAPLoad;
import com.galnovex.uap.im.activity.RecentChatActivty;
import com.galnovex.uap.launcher.LauncherUtil;
import com.galnovex.uap.launcher.Portal;
import com.galnovex.uap.readfile.ReadListActivity;
import com.galnovex.uap.setting.provider.SettingCommon;
import com.galnovex.uap.standin.ShellServerStandIn;
import com.galnovex.uap.ui.SouSiSettingActivity;
import com.galnovex.uap.util.UAPHomeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings hub: its entries, logout, backup and restore through the EMM server; the MA
 * login's app sync and the UM service login (UAPLoginActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
	/**
	 * Records each request it receives, so assertions can read the body last sent to a path, the
	 * last form, or the count received.
	 */
	private ShellServerStandIn server;
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = EmmDevice.registered(app);
		// Holds the offline flag, host and user the hub reads; tests write them before the click
		// that depends on them.
		prefs = app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static UAPConfigActivity hub() {
		return Robolectric.buildActivity(UAPConfigActivity.class).setup().get();
	}

	/**
	 * Consumes the next started activity, so consecutive calls see consecutive starts. If nothing
	 * was started, getComponent is called on null and throws NullPointerException.
	 */
	private static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachEntryOpensItsScreenAndTheVersionCheckFindsNoNewOne() throws Exception {
		UAPConfigActivity hub = hub();
		// Pairs each entry's view id with the activity class its click must start. Because
		// opened() consumes each start, the loop checks them one at a time with nothing left over.
		Object[][] entries = { { R.id.sousipwd, SouSiSettingActivity.class }, { R.id.pushMs, RecentChatActivty.class },
				{ R.id.server, MAConfigActivity.class }, { R.id.login, MALoginActivity.class },
				{ R.id.loginstyle, UAPLoginStyleActivity.class }, { R.id.aboutthis, About.class },
				{ R.id.readfile, ReadListActivity.class } };
		for (Object[] e : entries) {
			hub.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), opened(hub));
		}
		// registered: the entry shows the device
		assertEquals(app.getString(R.string.emm), ((TextView) hub.findViewById(R.id.regist_text)).getText().toString());
		hub.findViewById(R.id.regist).performClick();
		// The registration entry starts the device screen only after a server round trip. Peeking
		// leaves that start in place for the getNextStartedActivity that follows.
		await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		Intent device = shadowOf(hub).getNextStartedActivity();
		assertEquals(EmmDeviceinfoActivity.class.getName(), device.getComponent().getClassName());
		// The user extra matches the user the registered device belongs to on the server.
		assertEquals("wang", device.getStringExtra("user"));

		hub.findViewById(R.id.checknewVersion).performClick();
		// With no newer version offered, the check ends in a dialog whose text StartHost.shows
		// collects.
		assertTrue(StartHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有新的版本"));
		hub.findViewById(R.id.leftButton).performClick();
		assertEquals(Portal.class.getName(), opened(hub));
		assertTrue(hub.isFinishing());
	}

	@Test
	public void logoutGoesThroughTheEmmServerAndIsRefusedOfflineOrForAnUnknownDevice() throws Exception {
		// Offline, the logout is refused locally: a toast appears and no logout request reaches
		// the server, which the null from last() shows.
		prefs.edit().putString("isoffline", "true").commit();
		UAPConfigActivity offline = hub();
		offline.findViewById(R.id.quit).performClick();
		assertEquals("您目前处于离线状态，无法注销", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/mobem/deviceinfo/logout"));

		prefs.edit().putString("isoffline", "false").commit();
		// ISLOGIN is a static flag shared across activities. Setting it true lets the test see the
		// logout clear it.
		UAPToken.ISLOGIN = true;
		UAPConfigActivity hub = hub();
		hub.findViewById(R.id.quit).performClick();
		await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		// Idling runs the work posted to the main looper after UAPLoad was started, before the
		// finish, the flag and the toast are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hub.isFinishing());
		String device = EmmUtil.devicesIdString(app);
		// The logout body carries the id EmmUtil computes for this device. The server then holds
		// no user for it, which is what makes the next logout fail.
		assertEquals(device, new JSONObject(server.last("/mobem/deviceinfo/logout").get("data")).getString("deviceid"));
		assertNull(server.deviceUser(device));
		assertFalse(UAPToken.ISLOGIN);
		assertEquals(UAPLoad.class.getName(), opened(hub));
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());

		// the device is no longer registered: the server's answer, and the hub stays
		ShadowToast.reset();
		UAPConfigActivity again = hub();
		again.findViewById(R.id.quit).performClick();
		// The toasts were reset just before, so this wait ends on the new refusal and not on the
		// earlier success message.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("设备未注册", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void aRegistrationTheServerNoLongerKnowsDropsTheStoredPassword() throws Exception {
		// An EMM user the server has no account for. The registration entry therefore leads to
		// EmmRegistActivity rather than the device screen, and the failed check leaves the stored
		// EMM password empty.
		new UMSharedPreferences(app).putEMMUser("zhao");
		UAPConfigActivity hub = hub();
		hub.findViewById(R.id.regist).performClick();
		await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(EmmRegistActivity.class.getName(), opened(hub));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户不存在 - zhao", ShadowToast.getTextOfLatestToast());
		assertEquals("", new UMSharedPreferences(app).getEMMPasswd());
	}

	@Test
	public void backupSendsTheSettingsAndPagesAndRestoreRewritesThem() throws Exception {
		prefs.edit().putString("user", "li").commit();
		JSONObject mail = new JSONObject().put("appname", "邮件").put("packname", "com.example.mail");
		JSONObject crm = new JSONObject().put("appname", "客户").put("packname", "com.example.crm");
		// Two launcher pages of one app each are saved under LauncherUtil.FILE; the backup sends
		// both as appall, hence the length of 2 below.
		UAPHomeHelper.save(new JSONArray().put(new JSONArray().put(mail)).put(new JSONArray().put(crm)).toString(),
				LauncherUtil.FILE, app);
		UAPConfigActivity hub = hub();
		hub.findViewById(R.id.backup).performClick();
		await(() -> "数据备份成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject sent = new JSONObject(server.last("/mobem/deviceinfo/backup").get("data"));
		assertEquals(2, sent.getJSONArray("appall").length());
		assertEquals("li", sent.getString("usercode"));
		assertEquals("wang", sent.getString("emmusercode"));
		// The backup reports the port of the server it went to, as a string.
		assertEquals(String.valueOf(server.port()), sent.getString("port"));

		// another server and no pages; the restore brings back what the backup held
		prefs.edit().putString("host", "elsewhere").putString("user", "").commit();
		// With the pages file gone and host and user changed, the values checked after the restore
		// can only come from the recover response.
		app.deleteFile(LauncherUtil.FILE);
		hub.findViewById(R.id.recover).performClick();
		await(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("wang", new JSONObject(server.last("/mobem/deviceinfo/recover").get("data")).getString("emmusercode"));
		JSONArray pages = new JSONArray(LauncherUtil.getAppDATE(app));
		// The restored pages differ from the two saved above: there are four, and crm sits second
		// on the first page.
		assertEquals(4, pages.length());
		assertEquals("com.example.crm", pages.getJSONArray(0).getJSONObject(1).getString("packname"));
		assertEquals("127.0.0.1", prefs.getString("host", ""));
		assertEquals("li", prefs.getString("user", ""));

		// not registered with the EMM server: neither goes out
		new UMSharedPreferences(app).putEMMPasswd("");
		// Request count before the clicks. An equal count afterwards shows neither button sent
		// anything once the EMM password is empty.
		int requests = server.received.size();
		UAPConfigActivity unregistered = hub();
		for (int id : new int[] { R.id.backup, R.id.recover }) {
			// Reset before each click so the assertion reads that button's toast, not the previous
			// one.
			ShadowToast.reset();
			unregistered.findViewById(id).performClick();
			assertEquals("请先注册   EMM", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(requests, server.received.size());
	}

	@Test
	public void aRestoreWithoutAppsOrServersChangesNothing() throws Exception {
		// One page holding one app; every broken input must leave exactly this string in the pages
		// file.
		String pages = new JSONArray().put(new JSONArray().put(new JSONObject().put("packname", "p"))).toString();
		UAPHomeHelper.save(pages, LauncherUtil.FILE, app);
		Activity any = Robolectric.buildActivity(Activity.class).get();
		// The first input is valid JSON with EMM fields but no apps or servers; the second is not
		// JSON. Both must make saveRecover throw JSONException.
		String[] broken = { "{\"emmhost\":\"h\",\"emmport\":\"1\",\"emmusercode\":\"u\",\"emmpwd\":\"p\"}", "not json" };
		for (String data : broken) {
			try {
				UAPHomeHelper.saveRecover(prefs, data, any);
				// Reached only if saveRecover returns normally, which fails the test.
				throw new AssertionError("restored " + data);
			} catch (JSONException expected) {
				// Pages and host must be unchanged after the throw, so saveRecover may not write
				// either before its input fails.
				assertEquals(pages, LauncherUtil.getAppDATE(app));
				assertEquals("127.0.0.1", prefs.getString("host", ""));
			}
		}
	}

	@Test
	public void theMaLoginFromTheHubSyncsTheSsoAppsAndTheUmLoginSignsOn() throws Exception {
		// The MA login writes its user into the settings provider, which must already be
		// answering.
		SettingsTest.providerReady(app);
		server.account("li", "pw");
		server.app(new JSONObject().put("title", "邮件").put("packageName", "com.example.mail"));
		// Two SSO apps, the second with scop_type 1 and no package name. The sync must keep both,
		// in this order.
		server.app(new JSONObject().put("title", "报表").put("scop_type", "1"));
		UAPConfigActivity hub = hub();
		hub.findViewById(R.id.login).performClick();
		ShadowActivity.IntentForResult login = shadowOf(hub).getNextStartedActivityForResult();
		// The login activity is built from the intent the hub started for a result, so its result
		// can be routed back to the hub.
		MALoginActivity ma = Robolectric.buildActivity(MALoginActivity.class, login.intent).setup().get();
		((EditText) ma.findViewById(R.id.txtUser)).setText("li");
		((EditText) ma.findViewById(R.id.txtPwd)).setText("pw");
		ma.findViewById(R.id.btnLogin).performClick();
		await(() -> ma.isFinishing());
		// Handing the login's result code back to the hub is what starts the SSO app sync awaited
		// next.
		shadowOf(hub).receiveResult(login.intent, shadowOf(ma).getResultCode(), null);
		await(() -> UAPHomeHelper.getApps(app).length() == 2);
		assertEquals("报表", UAPHomeHelper.getApps(app).getJSONObject(1).getString("title"));
		// tp and data are fields of the last form request: tp names the des encryption, and the
		// data's serviceid names the app-list call.
		assertEquals("des", server.lastForm.get("tp"));
		assertEquals("UMSSOGetApps", new JSONObject(server.lastForm.get("data")).getString("serviceid"));
		await(() -> app.getString(R.string.sync).equals(ShadowToast.getTextOfLatestToast()));

		// the UM service login keeps the user it shows and signs on again
		UAPToken.ISLOGIN = false;
		// ISLOGIN was cleared above, so only this sign-on can set it again. The screen prefills
		// the user kept by the MA login.
		UAPLoginActivity uap = Robolectric.buildActivity(UAPLoginActivity.class).setup().get();
		assertEquals("li", ((EditText) uap.findViewById(R.id.txtUser)).getText().toString());
		uap.findViewById(R.id.btnLogin).performClick();
		await(() -> uap.isFinishing());
		// The same result code MALoginActivity finishes with after a good login in SettingsTest.
		assertEquals(168168, shadowOf(uap).getResultCode());
		assertTrue(UAPToken.ISLOGIN);
		assertEquals("com.galnovex.ma.controller.CustomerController", new JSONObject(server.last("/umserver/SSOLogin")
				.get("data")).getJSONObject("servicecontext").getString("viewid"));
		Cursor c = app.getContentResolver().query(SettingCommon.URI_USER, null, null, null, null);
		assertTrue(c.moveToFirst());
		// Column 2 of the provider's user row holds the sign-on token, checked by length only.
		String token = c.getString(2);
		c.close();
		assertEquals(36, token.length());

		// at the start (login): a wrong password is the server's message
		UAPLoginActivity start = Robolectric.buildActivity(UAPLoginActivity.class,
				new Intent(app, UAPLoginActivity.class).putExtra("login", true)).setup().get();
		((EditText) start.findViewById(R.id.txtUser)).setText("li");
		((EditText) start.findViewById(R.id.txtPwd)).setText("x");
		start.findViewById(R.id.btnLogin).performClick();
		// With the login extra set, a wrong password is reported in a dialog rather than a toast,
		// and the screen stays open.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& StartHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户名或密码错误"));
		assertFalse(start.isFinishing());
	}
}
