/*
 * Builds tile views on demand from a list of pages that the caller passes in and that is edited in
 * place. The grid asks for pageCount, itemCount, item and view by page and index, so those indexes
 * must stay inside the list. deleteItem and moveItem change the list only; dataChange has the grid
 * rebuild every view from it. Server icons load on a new thread per tile and are set through the
 * icon view's own queue.
 */
package com.galnovex.uap.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.launcher.Utilities;
import com.galnovex.uap.util.UAPHomeHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * The portal's tiles for PagedDragDropGrid, one view per app of the pages: its icon (an
 * installed app's own icon, else the icon address the server gave, loaded in the background),
 * its name, its number (bageNum) and, while showDelete is on, the delete mark.
 */
public class PortalPagedDragDropGridAdapter {
	/** delete mode: the tiles show their delete mark and wiggle */
	public boolean showDelete;
	private final Context context;
	private final PagedDragDropGrid grid;
	/**
	 * Held by reference, so deletions and moves change the caller's list too.
	 */
	private final List<Page> pages;

	public PortalPagedDragDropGridAdapter(Context context, PagedDragDropGrid grid, List<Page> pages) {
		this.context = context;
		this.grid = grid;
		this.pages = pages;
	}

	int pageCount() {
		return pages.size();
	}

	int itemCount(int page) {
		return pages.get(page).getItems().size();
	}

	AppInfo item(int page, int index) {
		return pages.get(page).getItems().get(index);
	}

	public void deleteItem(int page, int item) {
		// Removes by position; the grid shows the change only after dataChange.
		pages.get(page).getItems().remove(item);
	}

	/** moves a tile to another place on its page */
	void moveItem(int page, int from, int to) {
		List<AppInfo> items = pages.get(page).getItems();
		AppInfo app = items.remove(from);
		// The target is clamped after the removal; e.g. [A,B,C,D] from 0 to 2 gives [B,C,A,D].
		items.add(Math.min(to, items.size()), app);
	}

	/** the grid shows the pages again */
	public void dataChange() {
		grid.notifyDataSetChanged(this);
	}

	View view(int page, int index) {
		AppInfo app = item(page, index);
		// The "add" tile gets no name, no delete mark and the platform's add icon.
		boolean add = LauncherUtil.ADD.equals(app.getAppname());
		LinearLayout tile = new LinearLayout(context);
		tile.setOrientation(LinearLayout.VERTICAL);
		tile.setGravity(Gravity.CENTER);
		FrameLayout frame = new FrameLayout(context);
		int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		ImageView icon = new ImageView(context);
		frame.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
		// An empty or "0" number shows no badge.
		if (!TextUtils.isEmpty(app.getBageNum()) && !"0".equals(app.getBageNum())) {
			TextView badge = new TextView(context);
			badge.setText(app.getBageNum());
			badge.setTextColor(Color.WHITE);
			badge.setBackgroundColor(Color.RED);
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			frame.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
		}
		if (showDelete && !add) {
			ImageView delete = new ImageView(context);
			delete.setImageResource(android.R.drawable.ic_delete);
			frame.addView(delete, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.LEFT));
		}
		tile.addView(frame, new LinearLayout.LayoutParams(-2, -2));
		TextView label = new TextView(context);
		label.setText(add ? "" : app.getAppname());
		label.setSingleLine(true);
		label.setTextColor(Color.DKGRAY);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tile.addView(label, new LinearLayout.LayoutParams(-2, -2));
		if (add)
			icon.setImageResource(android.R.drawable.ic_menu_add);
		else
			showIcon(icon, app);
		return tile;
	}

	private void showIcon(final ImageView icon, AppInfo app) {
		// Web apps always use the server's icon; an app that is not installed, or whose icon
		// lookup fails, falls through to it too.
		if (!"1".equals(app.getScop_type()) && LauncherUtil.isAvilible(context, app.getPackname())) {
			try {
				icon.setImageBitmap(Utilities.createIconBitmapStd(
						context.getPackageManager().getApplicationIcon(app.getPackname()), context));
				return;
			} catch (PackageManager.NameNotFoundException e) {
				// shown from the server's icon below
			}
		}
		// Unreadable or empty JSON gives an empty object, so the address looked up below is "".
		JSONObject json = null;
		try {
			json = new JSONObject(app.getJsonString());
		} catch (Exception e) {
			json = new JSONObject();
		}
		final String url = json.optString("1".equals(app.getScop_type()) ? "webiconurl" : "iconurl");
		// Each rebuild makes new views, so each dataChange starts one new download per tile that
		// uses the server's icon.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = UAPHomeHelper.getBitmap(context, url);
				// The bitmap is set through the view's queue, which runs on the main thread where
				// views may be changed.
				icon.post(new Runnable() {
					@Override
					public void run() {
						icon.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
