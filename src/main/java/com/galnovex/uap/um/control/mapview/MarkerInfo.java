/*
 * Pairs a map marker with the JSON it was built from.
 */
package com.galnovex.uap.um.control.mapview;

import com.amap.api.maps2d.model.Marker;

import org.json.JSONObject;

/**
 * 地图上一个标记和创建它的 JSON（经纬度、图标、onclick 等），点击标记时由此取回它的数据。
 */
public class MarkerInfo {

	private final Marker mMarker;
	private final JSONObject mInfo;

	public MarkerInfo(Marker marker, JSONObject info) {
		mMarker = marker;
		mInfo = info;
	}

	public JSONObject getInfo() {
		return mInfo;
	}

	/** 一个字段的值，没有时为空串 */
	public String getInfo(String key) {
		// A null info object also gives the empty string.
		return mInfo == null ? "" : mInfo.optString(key, "");
	}

	public Marker getMarkerObject() {
		return mMarker;
	}
}
