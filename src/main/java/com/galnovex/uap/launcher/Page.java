package com.galnovex.uap.launcher;

import java.util.ArrayList;
import java.util.List;

/** One page of the launcher: its tiles in order. */
public class Page {
	/**
	 * getItems hands out this list itself; callers change the page through it.
	 */
	private List<AppInfo> items = new ArrayList<AppInfo>();

	public List<AppInfo> getItems() {
		return items;
	}

	public void setItems(List<AppInfo> items) {
		this.items = items;
	}
}
