package com.galnovex.uap.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;
import com.galnovex.uap.db.R;
import com.galnovex.uap.emm.EmmServicesTest;
import com.galnovex.uap.emm.util.EMMRequestParam;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.emm.util.deviceAdminReceiver;
import com.galnovex.uap.im.provider.CusTokenProvider;
import com.galnovex.uap.launcher.Portal;
import com.galnovex.uap.setting.MALoginActivity;
import com.galnovex.uap.setting.UAPToken;
import com.galnovex.uap.setting.provider.SettingCommon;
import com.galnovex.uap.ui.WebappActivity;
import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.galnovex.uap.um.service.SettingInfo;
import com.galnovex.uap.util.UAPHomeHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as the manifest joins it, with the servers' stand-ins on 127.0.0.1 and the
 * settings that point the app at them (StartHost); and the README's start command's path to
 * Portal with the EMM services it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmmServicesTest.UnrootedDevice.class, instrumentedPackages = "com.galnovex.uap.emm")
public class AppStartTest {
	/**
	 * The application Robolectric created from the manifest; sp is the preferences file the app's
	 * screens read and write, so tests seed values there and check what the start left behind.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
	/**
	 * The host's printed screens and toasts are discarded here; only the start-command test keeps
	 * its output to check it.
	 */
	private final PrintStream out = new PrintStream(new ByteArrayOutputStream());
	/**
	 * Set by each test that needs the servers; the application-start test leaves it null.
	 */
	private StartHost host;

	@After
	public void tearDown() throws Exception {
		// The null check covers the application-start test, which builds no host; close destroys
		// the services the host ran, clears the proxy properties and stops the servers.
		if (host != null)
			host.close();
	}

	/**
	 * Reads a static field by reflection, for library state that has no getter; getDeclaredField
	 * finds only fields declared on that exact class.
	 */
	private static Object field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Opens a new login screen on each call, so activities started by an earlier login screen
	 * never show up on this one; it fills both fields, clicks the given button (online or offline
	 * login) and returns the screen so the caller can wait for what it starts.
	 */
	private Activity login(String user, String password, int button) throws Exception {
		Activity load = host.open(new Intent(app, UAPLoad.class), out);
		((EditText) load.findViewById(R.id.txtUser)).setText(user);
		((EditText) load.findViewById(R.id.txtPwd)).setText(password);
		load.findViewById(button).performClick();
		return load;
	}

	private String toast() throws Exception {
		// Runs the main looper until some toast has been shown, then returns the latest one's
		// text.
		StartHost.await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theAppStartsWithItsTickReceiverPushImAndShareNotifications() throws Exception {
		// The manifest's application class is the one Robolectric instantiated.
		assertTrue(app instanceof UAPHomeApplication);
		boolean tick = false;
		// The OR means one match is enough: some registered receiver must be a UAPReceiver whose
		// filter has the time-tick action.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			tick |= w.broadcastReceiver instanceof UAPReceiver && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
		assertTrue(tick);
		// JPush's static fields show that the application turned its debug mode on and initialised
		// it with itself as the context.
		assertEquals(true, field(JPushInterface.class, "debug"));
		assertEquals(app, field(JPushInterface.class, "started"));
		// the IM: set up with the app's token provider and its own servers' names
		assertTrue(YYIMProviderHandler.getInstance().getTokenProvider() instanceof CusTokenProvider);
		// No host exists in this test, so the IM preferences still hold the names onCreate wrote,
		// not the local server's address.
		assertEquals("chat-server.example", YYIMPreferenceConfig.getInstance().getString("IM_SERVER", ""));
		assertEquals("5227", YYIMPreferenceConfig.getInstance().getString("IM_SERVER_PORT", ""));

		// a shared report's message: its notification, and the web app screen it opens for the user
		sp.edit().putString("nctoken", "t+1/2").putString("host", "ma.local").putString("port", "8080").commit();
		// The EMM user becomes the ucode parameter of the opened URL.
		new UMSharedPreferences(app).putEMMUser("wang");
		YYMessage message = new YYMessage();
		message.setMessage("{\"content\":{\"shareUrl\":\"http://ma.local/report?id=7\",\"shareTitle\":\"Q3\",\"shareDesc\":\"sales\"}}");
		YYMessageNotifyListener share = YYIMChatManager.getInstance().getYmSettings().getMessageNotifyListener();
		assertEquals("Q3", share.getNotificationTitle(message));
		assertEquals("sales", share.getNotificationMessage(message));
		Intent open = share.getNotificationResponse(message);
		assertEquals(WebappActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://ma.local/report?id=7&maurl=http://ma.local:8080&nctoken=" + URLEncoder.encode("t+1/2", "UTF-8")
				+ "&ucode=wang", open.getStringExtra("url"));
		assertEquals("Q3", open.getStringExtra("title"));
	}

	@Test
	public void theWelcomeScreenAsksForTheDeviceAdminThenStartsEmmAndGoesToTheGuideOrTheLogin() throws Exception {
		// The host makes the settings provider ready and sets the proxy before any screen opens.
		host = new StartHost();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = host.open(launch, out);
		assertTrue(welcome instanceof UAPHomeStart);
		// The welcome screen's first request is the device-administrator prompt, started for a
		// result with request code 123.
		ShadowActivity.IntentForResult ask = host.next(welcome, out);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
		assertEquals(123, ask.requestCode);
		ComponentName admin = ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		assertEquals(deviceAdminReceiver.class.getName(), admin.getClassName());
		// No service starts while the administrator is not yet granted.
		assertNull(shadowOf(app).getNextStartedService());

		// The admin is made active before the result arrives, as the system would do, because the
		// welcome screen goes on only with an active admin.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		shadowOf(welcome).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
		assertEquals(UAPGuide.class.getName(), host.next(welcome, out).intent.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// getNextStartedService pops intents in start order, so this checks both the actions and
		// their order.
		for (String action : new String[] { "android.intent.action.EMMService", "android.intent.action.WatchService" }) {
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(action, service.getAction());
			assertEquals(app.getPackageName(), service.getPackage());
		}
		// The welcome screen saves the request parameters derived from the phone's info, which the
		// login later sends.
		assertEquals(EMMRequestParam.getEmmParams(new PhoneInfo(app)), sp.getString("emmparams", ""));
		assertEquals(EMMRequestParam.getMaParams(new PhoneInfo(app)), sp.getString("maparams", ""));

		// once the guide has been seen, a start with the admin active goes to the login
		sp.edit().putBoolean("key_guide", false).commit();
		// A new welcome activity, because the first one has finished.
		Activity again = host.open(launch, out);
		assertEquals(UAPLoad.class.getName(), host.next(again, out).intent.getComponent().getClassName());
	}

	@Test
	public void theGuideShowsItsButtonOnTheLastPageOnlyWhichOpensTheLogin() throws Exception {
		host = new StartHost();
		Activity guide = host.open(new Intent(app, UAPGuide.class), out);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		View button = guide.findViewById(R.id.guide_btn);
		assertEquals(View.GONE, button.getVisibility());
		// Index 3 is the guide's last page, as the test's name has it; moving back to index 2
		// hides the button again.
		pages.setCurrentItem(3);
		assertEquals(View.VISIBLE, button.getVisibility());
		pages.setCurrentItem(2);
		assertEquals(View.GONE, button.getVisibility());
		pages.setCurrentItem(3);
		button.performClick();
		// The click records that the guide has been seen, so a later start skips it.
		assertFalse(sp.getBoolean("key_guide", true));
		assertEquals(UAPLoad.class.getName(), host.next(guide, out).intent.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theOnlineLoginGoesThroughTheServersAndTheImToPortal() throws Exception {
		host = new StartHost();
		// Registers the account the shell's server accepts.
		host.shell.account("wang", "secret");
		PhoneInfo phone = new PhoneInfo(app);
		// The login screen is opened directly here, so the parameters the welcome screen would
		// have saved are seeded by hand.
		sp.edit().putString("emmparams", EMMRequestParam.getEmmParams(phone)).putString("maparams", EMMRequestParam.getMaParams(phone))
				.commit();
		// an empty user name is caught before any request
		login("", "secret", R.id.btnLogin);
		assertEquals("抱歉，用户名或密码不能为空", toast());
		// An empty user name is rejected before any request is sent.
		assertTrue(host.shell.received.isEmpty());
		// the EMM server refuses a wrong password: its message is shown, and no login follows
		login("wang", "wrong", R.id.btnLogin);
		StartHost.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password stops after the configuration list and the device report.
		assertEquals("[/emmserver/config/list, /mobem/deviceinfo/report]", host.paths().toString());

		// Each failed attempt left two paths, so this login's four requests start at index 2,
		// hence subList(2, 6).
		Activity load = login("wang", "secret", R.id.btnLogin);
		Intent portal = host.next(load, out).intent;
		assertEquals(Portal.class.getName(), portal.getComponent().getClassName());
		assertTrue(portal.getBooleanExtra("isLoginChk", false));
		assertTrue(UAPToken.ISLOGIN);
		// The IM connects on its own thread after the login, so the test waits rather than
		// checking at once.
		StartHost.await(() -> YYIMChatManager.getInstance().isConnected());
		assertEquals("[/emmserver/config/list, /mobem/deviceinfo/report, /umserver/SSOLogin, /mobem/org/updateUserInfoMA]",
				host.paths().subList(2, 6).toString());
		// The expected values follow the shell server's naming: the IM token is "im-" plus the
		// login token, and the NC user id is "nc-" plus the user.
		String port = String.valueOf(host.shell.port()), token = sp.getString("nctoken", "");
		assertEquals("im-" + token, sp.getString("imtoken", ""));
		assertEquals("nc-wang", sp.getString("ncuserid", ""));
		for (String key : new String[] { "host", "emmhost", "agenthost" })
			assertEquals("127.0.0.1", sp.getString(key, ""));
		assertEquals(port, sp.getString("emmport", ""));
		assertEquals("emm.corp.example", sp.getString("configip", ""));
		// the settings provider's user (des-encoded) and host rows
		SettingInfo user = SettingCommon.getUser(app);
		// getUser returns the decoded user and password.
		assertEquals("wang", user.getUser());
		assertEquals("secret", user.getPasswd());
		for (String application : new String[] { "uap_agent", "uap_ma" }) {
			// Column 0 is the host and column 1 the port of each application's row.
			Cursor c = app.getContentResolver().query(SettingCommon.URI_HOST, null, "application=?", new String[] { application }, null);
			assertTrue(c.moveToFirst());
			assertEquals("127.0.0.1:" + port, c.getString(0) + ":" + c.getString(1));
			c.close();
		}
		Cursor c = app.getContentResolver().query(SettingCommon.URI_USER, null, null, null, null);
		assertTrue(c.moveToFirst());
		// Column 2 of the user row holds the des-encoded token.
		assertEquals(token, UMProtocolManager.getEncryption("des").decode(c.getString(2)));
		c.close();
		assertEquals("wang", new UMSharedPreferences(app).getEMMUser());
	}

	@Test
	public void theOfflineLoginChecksTheSavedUserAndTheResetLinkOpensTheWebAppWithoutTitle() throws Exception {
		host = new StartHost();
		UMEncrypt des = UMProtocolManager.getEncryption("des");
		// The saved usergroup entry, with a des-encoded user and password, is what the offline
		// login compares against.
		UAPHomeHelper.save(new JSONObject().put("user", des.encode("wang")).put("password", des.encode("secret")).toString(),
				"usergroup", app);
		Activity load = login("wang", "wrong", R.id.btnOffline);
		assertEquals("密码错误，请重新输入", toast());
		// A wrong password starts no screen.
		assertNull(shadowOf(load).getNextStartedActivity());
		login("li", "secret", R.id.btnOffline);
		assertEquals("该用户未登录过，请重新输入", toast());

		load = login("wang", "secret", R.id.btnOffline);
		Intent portal = host.next(load, out).intent;
		assertEquals(Portal.class.getName(), portal.getComponent().getClassName());
		assertEquals("true", sp.getString("isoffline", ""));
		// The offline login sends no request at all.
		assertTrue(host.shell.received.isEmpty());

		load.findViewById(R.id.reset_pwd).performClick();
		Intent reset = host.next(load, out).intent;
		assertTrue(reset.getStringExtra("url").startsWith("https://selfservice.corp.example/"));
		Activity web = host.open(reset, out);
		assertTrue(web instanceof WebappActivity);
		// The reset page opens with its title bar hidden.
		assertEquals(View.GONE, web.findViewById(R.id.titleBar).getVisibility());
	}

	@Test
	public void theLoginShowsAnUnknownUserAndAConfigurationServerThatFailsOrCannotBeReached() throws Exception {
		host = new StartHost();
		// Only the EMM parameters are seeded; the MA parameters are not needed before the login
		// fails.
		sp.edit().putString("emmparams", EMMRequestParam.getEmmParams(new PhoneInfo(app))).commit();
		// the EMM server knows no such user (status 4): its message, and the EMM user kept is dropped
		new UMSharedPreferences(app).putEMMUser("li");
		login("li", "pw", R.id.btnLogin);
		StartHost.await(() -> "用户不存在 - li".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", new UMSharedPreferences(app).getEMMUser());
		// the configuration list's name leads to a server that answers with an error status, then to none
		System.setProperty("http.proxyPort", String.valueOf(new URL(host.imHttp.url("/")).getPort()));
		login("wang", "secret", R.id.btnLogin);
		StartHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("自动发现返回错误信息：error "));
		// Binding and then closing a socket yields a port with no listener, so the request cannot
		// connect.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		login("wang", "secret", R.id.btnLogin);
		StartHost.await(() -> "自动发现服务器异常，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
		// Only the first login's two requests reached the shell; the later two went to the other
		// ports.
		assertEquals("[/emmserver/config/list, /mobem/deviceinfo/report]", host.paths().toString());
	}

	@Test
	public void theWelcomeEndsWhenTheAdminIsRefusedAndAFailedLockLoginGoesToTheMaLogin() throws Exception {
		host = new StartHost();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = host.open(launch, out);
		ShadowActivity.IntentForResult ask = host.next(welcome, out);
		// A refused admin ends the welcome screen with no further screen and no services.
		shadowOf(welcome).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivityForResult());
		assertNull(shadowOf(app).getNextStartedService());

		// the gesture lock is the login style: a failed lock login leads to the MA login, and the
		// style back to the plain login
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin((ComponentName) ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// With the admin active and the lock style set, the welcome screen opens the gesture lock
		// instead of the prompt.
		sp.edit().putString("loginstyle", "locklogin").commit();
		welcome = host.open(launch, out);
		ShadowActivity.IntentForResult lock = host.next(welcome, out);
		assertEquals(com.way.locus.LoginActivity.class.getName(), lock.intent.getComponent().getClassName());
		assertEquals(1717, lock.requestCode);
		// The lock screen's failure result leads to the MA login and resets the login style.
		shadowOf(welcome).receiveResult(lock.intent, UAPHomeStart.SUCCESS_ERROR, null);
		assertEquals(MALoginActivity.class.getName(), host.next(welcome, out).intent.getComponent().getClassName());
		assertEquals("login", sp.getString("loginstyle", ""));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void theStartCommandRunsToPortalAndTheEmmServicesItStartsReachTheServer() throws Exception {
		host = new StartHost();
		host.shell.account("wang", "secret");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stream autoflushes and is read back as UTF-8, so the printed screen texts compare
		// intact.
		Activity portal = host.start("wang", "secret", new PrintStream(printed, true, "UTF-8"));
		assertTrue(portal instanceof Portal);
		// This can wait up to 70 s, because the strategy poll comes about a minute after the
		// login.
		host.emmServicesReachTheServer(out);
		String shown = printed.toString("UTF-8");
		for (String screen : new String[] { "screen: UAPHomeStart", "system: device administrator", "screen: UAPGuide",
				"screen: UAPLoad", "screen: Portal" })
			assertTrue(screen, shown.contains(screen));
		// the strategy the EMM service fetched is on the device, and its report went back
		ComponentName admin = new ComponentName(app, deviceAdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The strategy set in StartHost asks for a figure password of length 4, which the EMM
		// service applied as numeric quality with minimum length 4.
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
		assertEquals(4, dpm.getPasswordMinimumLength(admin));
		// the privacy group's poll names the device
		assertEquals(EmmUtil.devicesIdString(app),
				new JSONObject(host.shell.last("/mobem/push/isPrivacy").get("data")).getString("deviceid"));
	}
}
