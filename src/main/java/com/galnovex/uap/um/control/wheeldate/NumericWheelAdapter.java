/*
 * Builds all item texts once, in the constructor, and answers every later lookup from that one
 * list; when minValue is greater than maxValue the loop never runs and the wheel has no items.
 */
package com.galnovex.uap.um.control.wheeldate;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的数据源：一段整数（可按String.format格式显示，如"%02d"），或一组给定的文字。
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final List<String> items;

	/** minValue到maxValue（含）的整数 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/** minValue到maxValue（含）的整数，format为null时按原样显示 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		items = new ArrayList<String>();
		for (int i = minValue; i <= maxValue; i++) {
			// For example, minValue 1, maxValue 3 and format "%02d" give the items "01", "02" and
			// "03".
			items.add(format == null ? Integer.toString(i) : String.format(format, i));
		}
	}

	/** 给定的文字，按顺序显示 */
	public NumericWheelAdapter(ArrayList<String> list) {
		items = list == null ? new ArrayList<String>() : list;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : items) {
			// A null item counts as length 0, so it never raises the maximum.
			max = Math.max(max, item == null ? 0 : item.length());
		}
		return max;
	}
}
