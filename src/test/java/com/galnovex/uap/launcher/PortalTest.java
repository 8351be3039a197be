/*
 * Exercises the Portal activity against a shell server started for a registered device, with mail
 * and docs installed and four apps published on the server. setUp writes a two-page launcher file,
 * four tiles and then one, which each Portal reads when it is created. open() then waits until the
 * portal has synced the server's app list. The touch helpers address tiles by their place in a 4
 * by 4 grid on the current page, so tests keep or restore page 0 before tapping.
 */
package com.galnovex.uap.launcher;

import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.download.UpdateManger;
import com.galnovex.uap.emm.EmmDevice;
import com.galnovex.uap.emm.util.EMMRequestParam;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.setting.UAPConfigActivity;
import com.galnovex.uap.setting.UAPToken;
import com.galnovex.uap.standin.ShellServerStandIn;
import com.galnovex.uap.ui.WebappActivity;
import com.galnovex.uap.util.UAPHomeHelper;

import java.security.Permission;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The portal after the login: its launcher pages, the app sync with its update count and the
 * push number, delete mode, the settings button, leaving it; web apps opened from it; its own
 * update.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	private ShellServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Gives the running server with this app's device registered; tearDown stops it.
		server = EmmDevice.registered(app);
		EmmDevice.install(app, "com.example.mail", "1.0");
		EmmDevice.install(app, "com.example.docs", "3.0");
		// Mail is newer on the server than installed, docs is equal, and crm is not installed, so
		// the update count comes to 1.
		server.app(new JSONObject().put("title", "邮件").put("packageName", "com.example.mail").put("andversion", "2.0"));
		server.app(new JSONObject().put("title", "文档").put("packageName", "com.example.docs").put("andversion", "3.0"));
		server.app(new JSONObject().put("title", "客户").put("packageName", "com.example.crm").put("andversion", "1.5"));
		// The web app has scope type 1, and its weburl points back at this server.
		JSONObject web = new JSONObject().put("title", "报表").put("scop_type", "1").put("weburl", server.url("/webapp/report"));
		server.app(web);
		// two pages: mail, docs, the approvals and the web app; then the customers app
		JSONArray first = new JSONArray().put(tile("邮件", "com.example.mail", null)).put(tile("文档", "com.example.docs", null))
				.put(tile("移动审批", "com.example.approve", null)).put(tile("报表", web.getString("weburl"), web));
		UAPHomeHelper.save(new JSONArray().put(first).put(new JSONArray().put(tile("客户", "com.example.crm", null))).toString(),
				LauncherUtil.FILE, app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static JSONObject tile(String name, String pkg, JSONObject json) throws Exception {
		// Native apps get scope type 2 and a description built from the package; a web app reuses
		// its server entry as its description.
		String scope = json == null ? "2" : json.getString("scop_type");
		return new JSONObject().put("appname", name).put("packname", pkg).put("scop_type", scope)
				.put("jsonString", json == null ? new JSONObject().put("packageName", pkg).put("scop_type", scope) : json);
	}

	private Portal open(Intent intent) throws Exception {
		Portal portal = Robolectric.buildActivity(Portal.class, intent).setup().get();
		// Creation starts the sync; stored apps become non-empty once the getapps reply has been
		// saved.
		await(() -> UAPHomeHelper.getApps(app).length() > 0);
		return portal;
	}

	private static PagedDragDropGrid grid(Portal portal) {
		return (PagedDragDropGrid) portal.findViewById(R.id.gridview);
	}

	/** the tile showing name, or null */
	private static ViewGroup tile(Portal portal, String name) {
		PagedDragDropGrid grid = grid(portal);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewGroup t = (ViewGroup) grid.getChildAt(i);
			// Child 1 of each tile is its name label; child 0 is a frame for the icon and any
			// badge or delete mark.
			if (name.equals(((TextView) t.getChildAt(1)).getText().toString()))
				return t;
		}
		return null;
	}

	/** a touch on the first page's place item, held for ms */
	private static void touch(Portal portal, int item, long ms) {
		PagedDragDropGrid grid = grid(portal);
		// The centre of the item's cell: item 3 gives x = 3.5 × width / 4 and y = 0.5 × height /
		// 4, the last cell of the first row.
		float x = (item % 4 + 0.5f) * grid.getWidth() / 4, y = (item / 4 + 0.5f) * grid.getHeight() / 4;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper for ms lets a long press fire when ms exceeds the long-press
		// timeout; with 0 the pair is a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int dot(Portal portal, int page) {
		View dot = ((ViewGroup) portal.findViewById(R.id.line)).getChildAt(page);
		// The drawable resource the dot was created from tells the current page's dot apart from
		// the others.
		return shadowOf(dot.getBackground()).getCreatedFromResId();
	}

	@Test
	public void thePortalShowsThePagesSyncsTheAppsAndCountsUpdatesAndPushes() throws Exception {
		// Three pushes queued on the server feed the approvals tile's badge.
		server.pushes("wang", 3);
		Portal portal = open(null);
		// mail 2.0 on the server, 1.0 installed and on the launcher; docs is up to date, crm not installed
		View count = portal.findViewById(R.id.appNumLayout);
		// The count appears once the sync compares versions; only mail, installed at 1.0 with 2.0
		// on the server, counts.
		await(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) portal.findViewById(R.id.appNum)).getText().toString());
		// The getapps request carried the logged-in user id in its data field.
		assertEquals("wang", new JSONObject(server.last("/mobem/app/getapps").get("data")).getString("userid"));
		// The push badge arrives as the second child of the approvals tile's icon frame.
		await(() -> ((FrameLayout) tile(portal, "移动审批").getChildAt(0)).getChildCount() == 2);
		TextView pushes = (TextView) ((FrameLayout) tile(portal, "移动审批").getChildAt(0)).getChildAt(1);
		assertEquals("3", pushes.getText().toString());

		// the pages and their dots; a swipe turns the page
		assertEquals(2, ((ViewGroup) portal.findViewById(R.id.line)).getChildCount());
		assertEquals(R.drawable.launcher_dotcurrent, dot(portal, 0));
		assertEquals(R.drawable.launcher_dotothers, dot(portal, 1));
		PagedDragDropGrid grid = grid(portal);
		long t = SystemClock.uptimeMillis();
		// An eighth of the height keeps the swipe on the first row of tiles.
		float y = grid.getHeight() / 8f;
		// Down at 90% of the width and up at 10% within 100 ms turns to the next page.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grid.getWidth() * 0.9f, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, grid.getWidth() * 0.5f, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, grid.getWidth() * 0.1f, y, 0));
		assertEquals(1, grid.currentPage());
		assertEquals(R.drawable.launcher_dotothers, dot(portal, 0));
		assertEquals(R.drawable.launcher_dotcurrent, dot(portal, 1));
		// Back on page 0 so that touch() hits the first page's tiles.
		grid.restoreCurrentPage(0);

		// a long press turns on delete mode: an app not installed goes, an installed one asks the system
		touch(portal, 0, ViewConfiguration.getLongPressTimeout() + 50);
		assertEquals(2, ((FrameLayout) tile(portal, "文档").getChildAt(0)).getChildCount());
		// Item 2 is the approvals app, which is not installed, so the tap removes its tile and its
		// entry in the launcher file.
		touch(portal, 2, 0);
		assertNull(tile(portal, "移动审批"));
		assertFalse(LauncherUtil.findAppToLauncher(app, "com.example.approve", LauncherUtil.getAppDATE(app)));
		// Item 0 is mail, which is installed, so the tap asks the system to uninstall it through a
		// package URI.
		touch(portal, 0, 0);
		ShadowActivity.IntentForResult delete = shadowOf(portal).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
		assertEquals("package:com.example.mail", delete.intent.getDataString());
		// back leaves delete mode
		assertFalse(portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, ((FrameLayout) tile(portal, "文档").getChildAt(0)).getChildCount());

		// the settings button opens the settings hub
		portal.findViewById(R.id.goSetBtn).performClick();
		ShadowActivity.IntentForResult hub = shadowOf(portal).getNextStartedActivityForResult();
		assertEquals(UAPConfigActivity.class.getName(), hub.intent.getComponent().getClassName());
		// The hub is started for a result with the APPLIST request code.
		assertEquals(Portal.APPLIST, hub.requestCode);

		// back twice leaves the app
		UAPToken.ISLOGIN = true;
		// The first back is consumed, shows the toast and leaves the activity running.
		assertTrue(portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("请再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(portal.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// Every permission is allowed, but checkExit turns System.exit into an exception that
		// carries the status, so the JVM keeps running and the test can read the code.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			throw new AssertionError("the app did not exit");
		} catch (SecurityException exit) {
			// The second back exits with status 1, after it has finished the activity and cleared
			// the login flag.
			assertEquals("exit 1", exit.getMessage());
		} finally {
			// Puts the earlier manager back even when the check fails.
			System.setSecurityManager(before);
		}
		assertTrue(portal.isFinishing());
		assertFalse(UAPToken.ISLOGIN);
	}

	@Test
	public void aWebAppOpensWithTheAddressItsServerGives() throws Exception {
		// the login's MA sign-on token
		String[] reply = new String[1];
		// An MA login against this server's host and port; reply[0] is read right after the call,
		// so its callback has run by then.
		new EnterpriseMobileManager(app, "", "", "http").maUserLogin(EMMRequestParam.getMaParams(new PhoneInfo(app)),
				"wang", "secret", "127.0.0.1", String.valueOf(server.port()), 10, r -> reply[0] = r);
		String token = new JSONObject(reply[0]).getJSONObject("data").getJSONObject("resultctx").getString("nctoken");
		Portal refused = open(null);
		// without the sign-on token the web app's server gives no address: nothing opens
		touch(refused, 3, 0);
		// Waits until the report request has reached the server and the loading dialog has closed.
		await(() -> server.last("/webapp/report") != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(refused).getNextStartedActivityForResult());

		// The token stored in the portal's preferences is what the next portal sends.
		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit().putString("nctoken", token).commit();
		Portal portal = open(null);
		touch(portal, 3, 0);
		await(() -> shadowOf(portal).peekNextStartedActivityForResult() != null);
		Map<String, String> form = server.last("/webapp/report");
		// The form carries the server base URL, the user id and the Base64-encoded token.
		assertEquals("http://127.0.0.1:" + server.port(), form.get("url"));
		assertEquals("wang", form.get("uname"));
		assertEquals(token, new String(Base64.decode(form.get("nctoken"), Base64.DEFAULT), "UTF-8"));
		ShadowActivity.IntentForResult open = shadowOf(portal).getNextStartedActivityForResult();
		assertEquals(WebappActivity.class.getName(), open.intent.getComponent().getClassName());
		// The web activity opens the address the server answered with, plus the user code.
		assertEquals(server.url("/files/report") + "?ucode=wang", open.intent.getStringExtra("url"));
	}

	@Test
	public void anAppWhoseStoredDescriptionIsEmptyStillOpens() throws Exception {
		ComponentName main = new ComponentName("com.example.docs", "com.example.docs.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers a launcher activity for docs so the package manager can resolve its main
		// intent.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// The docs tile's jsonString is overwritten with an empty string.
		UAPHomeHelper.save(new JSONArray().put(new JSONArray().put(tile("文档", "com.example.docs", null).put("jsonString", "")))
				.toString(), LauncherUtil.FILE, app);
		Portal portal = open(null);
		touch(portal, 0, 0);
		// Even with an empty description, the tap starts docs' launcher activity and leaves no
		// dialog showing.
		assertEquals(main, shadowOf(portal).getNextStartedActivity().getComponent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewerPortalOnTheServerIsOfferedAndDownloaded() throws Exception {
		// a server that does not know the portal says so
		open(new Intent(app, Portal.class).putExtra("isLoginChk", true));
		// The server has no entry for the portal package yet, so only a toast appears and no
		// dialog.
		await(() -> "应用不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());

		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		server.file("portal.apk", new byte[4096]);
		// The published version is the installed one with ".1" appended, which isUpt treats as
		// newer.
		server.app(new JSONObject().put("title", "门户").put("packageName", app.getPackageName())
				.put("andversion", version + ".1").put("url", server.url("/files/portal.apk")));
		open(new Intent(app, Portal.class).putExtra("isLoginChk", true));
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The appdetail request asked for the portal's package name.
		assertEquals(app.getPackageName(), new JSONObject(server.last("/mobem/app/appdetail").get("data")).getString("appid"));
		// Download closes the offer and shows another dialog, and then the APK is fetched from the
		// server.
		offer.findViewById(R.id.btn_download).performClick();
		assertFalse(offer.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(123465));
		await(() -> server.last("/files/portal.apk") != null);
	}

	@Test
	public void aServerVersionIsNewerByItsFirstGreaterPart() {
		// Versions compare part by part, and the first greater part decides: 1.10 is newer than
		// 1.9, and a longer version with equal leading parts is newer. Empty and non-numeric
		// versions give the results listed.
		String[][] newer = { { "1.0", "1.0.1" }, { "1.9", "1.10" }, { "", "1.0" }, { "1.x", "1.0" } };
		for (String[] v : newer)
			assertTrue(v[0] + " < " + v[1], UpdateManger.isUpt(v[0], v[1]));
		// Equal versions are not newer, nor is a server version that is lower in its first
		// differing part or shorter with equal leading parts.
		String[][] notNewer = { { "1.0", "1.0" }, { "2.0", "1.9.9" }, { "1.0.1", "1.0" }, { "1.0", "" }, { "1.0", "1.x" } };
		for (String[] v : notNewer)
			assertFalse(v[0] + " >= " + v[1], UpdateManger.isUpt(v[0], v[1]));
	}
}
