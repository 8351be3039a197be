/*
 * A MapView that stores image-name settings for its owner. The first time getAmap gets a map, it
 * adds one blue marker anchored at its center. The marker is kept per instance and also published
 * in the static geoMarker, so the marker of the most recently set-up map is reachable without an
 * instance.
 */
package com.galnovex.uap.um.control.gaodemapview;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * UMMapView 内部的高德 2D 地图：提供 AMap，保存定位点、周边点和点击位置的图片名，
 * 并在地图上放一个地理编码标记（geoMarker），地理编码查询的结果点移到它上面。
 */
public class GaodeInnerMapView extends MapView {

	/** 最近一个地图的地理编码标记 */
	public static Marker geoMarker;

	private Marker mGeoMarker;
	private String locationImg;
	private String aroundImg;
	private String clickLocationImg;

	public GaodeInnerMapView(Context context) {
		super(context);
	}

	/** 地图对象；第一次取用时（onCreate 之后）放上本地图的地理编码标记 */
	public AMap getAmap() {
		AMap map = getMap();
		// The marker is added once per instance, and only after getMap returns a map.
		if (mGeoMarker == null && map != null) {
			mGeoMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
			geoMarker = mGeoMarker;
		}
		return map;
	}

	public String getLocationImg() {
		return locationImg;
	}

	public void setLocationImg(String locationImg) {
		this.locationImg = locationImg;
	}

	public String getAroundImg() {
		return aroundImg;
	}

	public void setAroundImg(String aroundImg) {
		this.aroundImg = aroundImg;
	}

	public void setClickLocationImg(String clickLocationImg) {
		this.clickLocationImg = clickLocationImg;
	}
}
