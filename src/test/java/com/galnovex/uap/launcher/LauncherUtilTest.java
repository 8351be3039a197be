/*
 * Checks the launcher's page storage: a JSON array of pages, each an array of apps, read back with
 * getAppDATE and turned into Page lists with getLaucher. Every add, delete or lookup is passed the
 * file text as it stands just then, so each call sees the previous call's write. Pages hold 16
 * apps, getLaucher puts the add tile after the last app, and saveAppDATE writes the pages without
 * that tile.
 */
package com.galnovex.uap.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's pages in launcher.txt: filling, overflow, the "add" tile, removal. */
@RunWith(RobolectricTestRunner.class)
public class LauncherUtilTest {
	/**
	 * Robolectric's application context, whose storage holds the launcher file.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private void add(String pkg) {
		AppInfo app = new AppInfo();
		app.setAppname("app " + pkg);
		app.setPackname(pkg);
		// jsonString is stored under its own key exactly as given, as the first test reads back.
		app.setJsonString("{\"packageName\":\"" + pkg + "\"}");
		// Each add reads the current file text, so adds pile up in call order.
		LauncherUtil.addAppInfoToPages(ctx, app, LauncherUtil.getAppDATE(ctx));
	}

	private static int size(List<Page> pages, int page) {
		return pages.get(page).getItems().size();
	}

	@Test
	public void appsFillThePagesInOrderAndRemovedOnesLeaveRoom() throws Exception {
		// 17 apps at 16 per page: page 0 is full with p0 to p15, and p16 opens page 1.
		for (int i = 0; i < 17; i++)
			add("p" + i);
		JSONArray file = new JSONArray(LauncherUtil.getAppDATE(ctx));
		assertEquals(2, file.length());
		assertEquals(16, file.getJSONArray(0).length());
		assertEquals("p16", file.getJSONArray(1).getJSONObject(0).getString("packname"));
		assertEquals("{\"packageName\":\"p16\"}", file.getJSONArray(1).getJSONObject(0).getString("jsonString"));

		// Removing p3 leaves page 0 with 15 apps, so the next add, p17, fills its last place at
		// index 15 rather than going to page 1.
		LauncherUtil.deleteAppInfoFromPages(ctx, "p3", LauncherUtil.getAppDATE(ctx));
		assertFalse(LauncherUtil.findAppToLauncher(ctx, "p3", LauncherUtil.getAppDATE(ctx)));
		add("p17");
		List<Page> pages = LauncherUtil.getLaucher(ctx, LauncherUtil.getAppDATE(ctx), ctx.getPackageManager());
		assertEquals("p17", pages.get(0).getItems().get(15).getPackname());
		// the add tile ends the last page; saving leaves it out
		assertEquals(LauncherUtil.ADD, pages.get(1).getItems().get(1).getAppname());
		LauncherUtil.saveAppDATE(ctx, pages);
		// Once saved, page 1 holds only p16, because the add tile is dropped.
		assertEquals(1, new JSONArray(LauncherUtil.getAppDATE(ctx)).getJSONArray(1).length());
		assertEquals("app p16", LauncherUtil.getAppToLauncher(ctx, "p16", LauncherUtil.getAppDATE(ctx)).getAppname());
		assertNull(LauncherUtil.getAppToLauncher(ctx, "p3", LauncherUtil.getAppDATE(ctx)));
	}

	@Test
	public void aRestoredBackupSpreadsOverPagesAndUnnamedInstalledAppsTakeTheirLabel() throws Exception {
		// a restore writes all apps on the first of four pages (UAPHomeHelper.saveRecover)
		JSONArray all = new JSONArray();
		for (int i = 0; i < 20; i++)
			all.put(new JSONObject().put("appname", "a" + i).put("packname", "q" + i));
		// An empty name on the app's own package, which is installed, is replaced by its label
		// from the package manager.
		all.put(new JSONObject().put("appname", "").put("packname", ctx.getPackageName()));
		String restored = new JSONArray().put(all).put(new JSONArray()).put(new JSONArray()).put(new JSONArray()).toString();
		List<Page> pages = LauncherUtil.getLaucher(ctx, restored, ctx.getPackageManager());
		// The 21 entries overflow into 16 and 5; the 21st, the app itself, is index 4 on page 1,
		// and the add tile's page brings the count to 5.
		assertEquals(5, pages.size());
		assertEquals(16, size(pages, 0));
		assertEquals(5, size(pages, 1));
		assertEquals("a16", pages.get(1).getItems().get(0).getAppname());
		assertEquals(ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString(),
				pages.get(1).getItems().get(4).getAppname());
		assertEquals(LauncherUtil.ADD, pages.get(4).getItems().get(0).getAppname());
		// unreadable text gives no pages, only the add tile
		assertEquals(1, LauncherUtil.getLaucher(ctx, "{broken", ctx.getPackageManager()).size());
		// isAvilible checks the installed packages: the app itself is installed, and q1 is not.
		assertTrue(LauncherUtil.isAvilible(ctx, ctx.getPackageName()));
		assertFalse(LauncherUtil.isAvilible(ctx, "q1"));
	}
}
