package com.galnovex.uap.ui;

import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.emm.EmmDevice;
import com.galnovex.uap.launcher.LauncherUtil;
import com.galnovex.uap.standin.ShellServerStandIn;
import com.galnovex.uap.um.control.UMShowMessageDialog;
import com.galnovex.uap.util.UAPHomeHelper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The server's app list: each app's state, installing, uninstalling, adding to the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppsListTest {
	private ShellServerStandIn server;
	private Application app;
	/**
	 * setUp fills this with a repeating byte pattern, so a download can be checked byte for byte.
	 */
	private final byte[] apk = new byte[30000];

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = EmmDevice.registered(app);
		// installed: mail 1.0
		EmmDevice.install(app, "com.example.mail", "1.0");
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		server.file("crm.apk", apk);
		server.app(new JSONObject().put("title", "邮件").put("packageName", "com.example.mail").put("scop_type", "2")
				.put("andversion", "2.0").put("url", server.url("/files/mail.apk")).put("applicationId", "k1"));
		server.app(new JSONObject().put("title", "客户").put("packageName", "com.example.crm").put("scop_type", "2")
				.put("andversion", "1.5").put("version", "1.5").put("url", server.url("/files/crm.apk")));
		server.app(new JSONObject().put("title", "报表").put("scop_type", "1").put("weburl", server.url("/webapp/report")));
		// the device's shared storage has its Download folder
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AppsListActivity open() throws Exception {
		AppsListActivity list = Robolectric.buildActivity(AppsListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list);
		// The list loads in the background, so this waits until the adapter holds all three apps.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		return list;
	}

	private static View row(AppsListActivity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		// A null convertView makes the adapter build a new row on each call, so repeated calls
		// give separate views.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String version(View row) {
		return ((TextView) row.findViewById(R.id.txtVersion)).getText().toString();
	}

	@Test
	public void eachAppShowsItsStateAndARowAddsItsAppToTheLauncher() throws Exception {
		AppsListActivity list = open();
		// The app list request names the registered user, and the list received is kept with its
		// three apps.
		assertEquals("wang", new JSONObject(server.last("/mobem/app/getapps").get("data")).getString("userid"));
		assertEquals(3, UAPHomeHelper.getApps(app).length());
		View mail = row(list, 0), crm = row(list, 1), web = row(list, 2);
		assertEquals("当前版本：1.0", version(mail));
		// Installed below the listed version, mail offers both update and delete.
		assertEquals(View.VISIBLE, mail.findViewById(R.id.txtUpt).getVisibility());
		assertEquals(View.VISIBLE, mail.findViewById(R.id.txtDel).getVisibility());
		assertEquals("未安装", version(crm));
		assertEquals(View.VISIBLE, crm.findViewById(R.id.txtInst).getVisibility());
		assertEquals(View.GONE, crm.findViewById(R.id.txtDel).getVisibility());
		assertEquals("轻应用", version(web));
		assertEquals(View.GONE, web.findViewById(R.id.txtInst).getVisibility());

		// The second argument is the row's version text; crm is not installed, so adding it is
		// refused.
		list.addAppTopages(1, version(crm));
		assertEquals("请先下载应用", ShadowToast.getTextOfLatestToast());
		list.addAppTopages(0, version(mail));
		list.addAppTopages(2, version(web));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Adding mail a second time is refused as already added.
		list.addAppTopages(0, version(mail));
		assertEquals("应用已添加", ShadowToast.getTextOfLatestToast());
		String pages = LauncherUtil.getAppDATE(app);
		assertTrue(LauncherUtil.findAppToLauncher(app, "com.example.mail", pages));
		// The web app is found on the launcher by its url and is kept as a scop_type 1 app.
		assertEquals("1", LauncherUtil.getAppToLauncher(app, server.url("/webapp/report"), pages).getScop_type());

		// uninstalling asks the system; the app leaves the launcher once it is gone, not when
		// the user cancels
		mail.findViewById(R.id.txtDel).performClick();
		Intent delete = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.mail", delete.getDataString());
		shadowOf(list).receiveResult(delete, Activity.RESULT_CANCELED, null);
		assertTrue(LauncherUtil.findAppToLauncher(app, "com.example.mail", LauncherUtil.getAppDATE(app)));
		mail.findViewById(R.id.txtDel).performClick();
		// The package is removed before the OK result arrives, and only then does mail leave the
		// launcher; the web app stays.
		shadowOf(app.getPackageManager()).deletePackage("com.example.mail");
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
		pages = LauncherUtil.getAppDATE(app);
		assertTrue(!LauncherUtil.findAppToLauncher(app, "com.example.mail", pages));
		assertTrue(LauncherUtil.findAppToLauncher(app, server.url("/webapp/report"), pages));
	}

	@Test
	public void installingDownloadsThePackageAndAsksTheSystemToInstallIt() throws Exception {
		AppsListActivity list = open();
		View crm = row(list, 1);
		crm.findViewById(R.id.txtInst).performClick();
		// The wait mark shows as soon as the download starts, before the dialog appears.
		assertEquals(View.VISIBLE, crm.findViewById(R.id.txtWait).getVisibility());
		await(() -> ShadowDialog.getLatestDialog() instanceof UMShowMessageDialog);
		File saved = new File(Environment.getExternalStorageDirectory(), "Download/crm.apk");
		// The saved file is the whole package, byte for byte.
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// button1 is the dialog's positive button; clicking it starts the system install of the
		// saved file through the app's file provider.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.galnovex.uap.db.fileProvider/download/crm.apk", install.getDataString());
		assertEquals(View.GONE, crm.findViewById(R.id.txtWait).getVisibility());
		// the installed app goes on the launcher
		assertTrue(LauncherUtil.findAppToLauncher(app, "com.example.crm", LauncherUtil.getAppDATE(app)));
	}

	@Test
	public void anUnregisteredUserOrAnOfflineLoginGetsNoList() throws Exception {
		server.stop();
		server = new ShellServerStandIn();
		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit()
				.putString("emmport", String.valueOf(server.port())).commit();
		ShadowToast.reset();
		Robolectric.buildActivity(AppsListActivity.class).setup().get();
		await(() -> ShadowToast.showedToast("用户未注册"));

		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit().putString("isoffline", "true").commit();
		ShadowToast.reset();
		int requests = server.received.size();
		Robolectric.buildActivity(AppsListActivity.class).setup().get();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("对不起，您处在离线登录状态下，无法获取应用列表", ShadowToast.getTextOfLatestToast());
		// An offline login shows its toast without sending any request to the server.
		assertEquals(requests, server.received.size());
	}
}
