package com.galnovex.sns.im.entity;

import java.util.List;

/**
 * A page of a big group's history, as the group-version server answers it in JSON:
 * {"total", "size", "start", "items": [...]}.
 */
public class YYHistroyList {

	/**
	 * Each field bears the name of the JSON key it holds; items stays null until set.
	 */
	private int total;
	private int size;
	private int start;
	private List<YYHistroyItem> items;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public List<YYHistroyItem> getItems() {
		return items;
	}

	public void setItems(List<YYHistroyItem> items) {
		this.items = items;
	}
}
