package com.galnovex.uap.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.util.UAPHomeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher's pages, kept in the internal file launcher.txt: a JSON array of pages, each an
 * array of tiles {appname, packname, version, scop_type, jsonString}. The "all" argument is the
 * file's text as a caller read it with getAppDATE; adding and deleting start from the file as it
 * is now (a caller's copy may be older than a change made since) and write it again.
 */
public class LauncherUtil {
	public static final String FILE = "launcher.txt";
	/** tiles on one page: what PagedDragDropGrid shows */
	private static final int PAGE_SIZE = PagedDragDropGrid.COLUMNS * PagedDragDropGrid.ROWS;
	/** the name of the tile that opens the app list */
	public static final String ADD = "add";

	public static String getAppDATE(Context ctx) {
		return UAPHomeHelper.read(ctx, FILE);
	}

	/** writes the pages; the "add" tile is not kept */
	public static void saveAppDATE(Context ctx, List<Page> pages) {
		JSONArray all = new JSONArray();
		for (Page page : pages) {
			JSONArray items = new JSONArray();
			for (AppInfo app : page.getItems()) {
				// getLaucher appends the "add" tile on every load, so saving it would add a second
				// one next time.
				if (ADD.equals(app.getAppname()))
					continue;
				JSONObject o = new JSONObject();
				try {
					o.put("appname", app.getAppname());
					o.put("packname", app.getPackname());
					o.put("version", app.getVersion());
					o.put("scop_type", app.getScop_type());
					o.put("jsonString", app.getJsonString());
				} catch (JSONException e) {
					// The tile is still written, holding whatever fields were put before the
					// error.
					Log.w("LauncherUtil", e.toString());
				}
				items.put(o);
			}
			all.put(items);
		}
		UAPHomeHelper.save(all.toString(), FILE, ctx);
	}

	/**
	 * The pages to show: a page holding more than PAGE_SIZE tiles (as a restored backup does)
	 * gives its overflow to the next one, a tile without a name takes the installed app's label,
	 * and the "add" tile ends the last page.
	 */
	public static List<Page> getLaucher(Context ctx, String all, PackageManager pm) {
		List<Page> pages = parse(all);
		for (int i = 0; i < pages.size(); i++) {
			List<AppInfo> items = pages.get(i).getItems();
			// Each page holds 4 × 4 = 16 tiles. For example, 20 tiles on page 0 leave 16 there and
			// move 4 to a new page 1, which this loop then checks in turn.
			if (items.size() > PAGE_SIZE) {
				Page next = new Page();
				// The overflow must be copied before clearing, because subList is a view of items.
				next.getItems().addAll(items.subList(PAGE_SIZE, items.size()));
				items.subList(PAGE_SIZE, items.size()).clear();
				pages.add(i + 1, next);
			}
			for (AppInfo app : items) {
				// Only installed packages get a label; web tiles and absent apps keep their empty
				// name.
				if (TextUtils.isEmpty(app.getAppname()) && isAvilible(ctx, app.getPackname())) {
					try {
						app.setAppname(String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(app.getPackname(), 0))));
					} catch (PackageManager.NameNotFoundException e) {
						Log.w("LauncherUtil", e.toString());
					}
				}
			}
		}
		AppInfo add = new AppInfo();
		add.setAppname(ADD);
		// A missing or full last page gets a new page, so the "add" tile never makes a page exceed
		// PAGE_SIZE.
		if (pages.isEmpty() || pages.get(pages.size() - 1).getItems().size() >= PAGE_SIZE)
			pages.add(new Page());
		pages.get(pages.size() - 1).getItems().add(add);
		return pages;
	}

	/** the tile of this package (or web address), or null */
	public static AppInfo getAppToLauncher(Context ctx, String pkg, String all) {
		for (Page page : parse(all)) {
			for (AppInfo app : page.getItems()) {
				// The first match wins, and comparison is exact, so a null pkg never matches.
				if (app.getPackname().equals(pkg))
					return app;
			}
		}
		return null;
	}

	public static boolean findAppToLauncher(Context ctx, String pkg, String all) {
		return getAppToLauncher(ctx, pkg, all) != null;
	}

	/** puts the tile on the first page with room, or on a new page, and saves */
	public static void addAppInfoToPages(Context ctx, AppInfo info, String all) {
		List<Page> pages = parse(getAppDATE(ctx));
		roomFor(pages).getItems().add(info);
		saveAppDATE(ctx, pages);
	}

	/** takes the package's tiles off the pages and saves */
	public static void deleteAppInfoFromPages(Context ctx, String pkg, String all) {
		List<Page> pages = parse(getAppDATE(ctx));
		for (Page page : pages) {
			for (Iterator<AppInfo> it = page.getItems().iterator(); it.hasNext();) {
				// This removes every tile with this packname on every page; a page left empty is
				// still kept.
				if (it.next().getPackname().equals(pkg))
					it.remove();
			}
		}
		saveAppDATE(ctx, pages);
	}

	public static boolean isAvilible(Context ctx, String pkg) {
		return UAPHomeHelper.isAvilible(ctx, pkg);
	}

	private static Page roomFor(List<Page> pages) {
		// This picks the first page under 16 tiles, even an earlier one, so gaps left by deletions
		// fill before a new page is made.
		for (Page page : pages) {
			if (page.getItems().size() < PAGE_SIZE)
				return page;
		}
		Page page = new Page();
		pages.add(page);
		return page;
	}

	private static List<Page> parse(String all) {
		List<Page> pages = new ArrayList<Page>();
		// Empty or blank text means no pages rather than an error.
		if (TextUtils.isEmpty(all) || TextUtils.isEmpty(all.trim()))
			return pages;
		try {
			JSONArray array = new JSONArray(all.trim());
			for (int i = 0; i < array.length(); i++) {
				JSONArray items = array.getJSONArray(i);
				Page page = new Page();
				for (int j = 0; j < items.length(); j++) {
					JSONObject o = items.getJSONObject(j);
					AppInfo app = new AppInfo();
					// optString gives "" for a missing key, which keeps the fields non-null.
					app.setAppname(o.optString("appname"));
					app.setPackname(o.optString("packname"));
					app.setVersion(o.optString("version"));
					app.setScop_type(o.optString("scop_type"));
					app.setJsonString(o.optString("jsonString"));
					page.getItems().add(app);
				}
				pages.add(page);
			}
		} catch (JSONException e) {
			// A malformed file yields the pages parsed before the error, possibly none.
			Log.w("LauncherUtil", "launcher pages unreadable - " + e);
		}
		return pages;
	}
}
