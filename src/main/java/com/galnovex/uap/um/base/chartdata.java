package com.galnovex.uap.um.base;

/**
 * One series parsed from a UMChartView datasource: its name, chart type number and the key, value
 * and id of each point (index-aligned arrays).
 */
public class chartdata {
	private String seriseName;
	private int chartType;
	/**
	 * Arrays default to empty, so a new series has no points. keyArr sets the point count; a
	 * shorter valueArr or id only leaves the later points without values or ids.
	 */
	private String[] keyArr = new String[0];
	private String[] valueArr = new String[0];
	private String[] id = new String[0];

	public String getSeriseName() {
		return seriseName;
	}

	public void setSeriseName(String seriseName) {
		this.seriseName = seriseName;
	}

	public int getChartType() {
		return chartType;
	}

	public void setChartType(int chartType) {
		this.chartType = chartType;
	}

	public String[] getKeyArr() {
		return keyArr;
	}

	public void setKeyArr(String[] keyArr) {
		this.keyArr = keyArr;
	}

	public String[] getValueArr() {
		return valueArr;
	}

	public void setValueArr(String[] valueArr) {
		this.valueArr = valueArr;
	}

	public String[] getId() {
		return id;
	}

	public void setId(String[] id) {
		this.id = id;
	}
}
