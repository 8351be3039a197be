/*
 * Handles the results of AMap geocoding, reverse geocoding and POI searches, plus marker clicks,
 * for a map control. After a success code of 1000, the geocode and reverse geocode callbacks move
 * the map camera to the found point. They also move a marker held elsewhere to it: the static
 * geocode marker on GaodeInnerMapView, or the control's main marker. The zoom is read from the
 * control on every move. The last coordinate and the last formatted address are kept in static
 * fields, so every instance shares them. Failed geocode and reverse geocode codes become a short
 * Toast, while a failed POI search shows nothing.
 */
package com.galnovex.uap.um.control.mapview;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galnovex.uap.um.control.UMMapView;
import com.galnovex.uap.um.control.gaodemapview.GaodeInnerMapView;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;

/**
 * 高德地图 地理位置的查询
 */
public class AMapGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener {
	/**
	 * Static, so it is shared by every instance and the latest successful geocode from any of them
	 * wins; it is null until one succeeds.
	 */
	private static LatLonPoint addressName;// 地理编码得到的坐标
	/**
	 * Static formatted address from the latest successful reverse geocode; it is null until one
	 * arrives.
	 */
	private static String addressName2;
	private Context activity = null;
	private GaodeInnerMapView mapView = null;
	private UMMapView control = null;
	/**
	 * Zoom level for camera moves; the initial 17 is replaced by control.getRatio() before each
	 * use.
	 */
	private float ratio = 17.0F;
	private int locationimage = 0;
	private int aroundimage = 0;

	public AMapGeocodeSearchListener() {

	}

	/**
	 * The callbacks need all three arguments: activity for Toasts and resource lookup, control for
	 * zoom, current point and markers, and mapView for the AMap instance.
	 */
	public AMapGeocodeSearchListener(Context activity, UMMapView control, GaodeInnerMapView mapView) {
		this.activity = activity;
		this.mapView = mapView;
		this.control = control;
	}

	public String getAddressName2() {
		return addressName2;
	}

	public LatLonPoint getAddressName() {
		return addressName;
	}

	public int getLocationimage() {
		return locationimage;
	}

	public void setLocationimage(int locationimage) {
		this.locationimage = locationimage;
	}

	public int getAroundimage() {
		return aroundimage;
	}

	public void setAroundimage(int aroundimage) {
		this.aroundimage = aroundimage;
	}

	/***
	 * 显示错误信息（错误码为高德 SDK 返回值）
	 * @param errorCode
	 */
	private void showErrorMessage(int errorCode) {
		String errorInfo = "未知的错误";
		// Maps SDK error codes to messages. Code 27 returns without any Toast, and unlisted codes
		// keep the unknown-error text.
		switch (errorCode) {
			case 21 :
				errorInfo = "IO 操作异常";
				break;
			case 22 :
				errorInfo = "连接异常";
				break;
			case 23 :
				errorInfo = "连接超时";
				break;
			case 24 :
				errorInfo = "无效的参数";
				break;
			case 25 :
				errorInfo = "空指针异常";
				break;
			case 26 :
				errorInfo = "url 异常";
				break;
			case 27 :
				return;
			case 28 :
				errorInfo = "服务器连接失败";
				break;
			case 29 :
				errorInfo = "协议解析错误";
				break;
			case 30 :
				errorInfo = "http 连接失败";
				break;
			case 31 :
				errorInfo = "未知的错误";
				break;
			case 32 :
				errorInfo = "key 鉴权失败";
				break;
			default :
				break;
		}

		Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 移动地图视角
	 * @param update
	 * @param callback
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// A null update is only logged, so the camera stays where it was.
		if (update != null) {
			mapView.getAmap().moveCamera(update);
		} else {
			Log.i("AMapGeocodeSearchListener.class", "地理编码信息为空，请检查经纬度信息是否获取到");
		}
	}

	private void changeAnimateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		if (update != null) {
			// Animates over 1000 ms and hands the callback to AMap, whereas changeCamera jumps
			// without animation.
			mapView.getAmap().animateCamera(update, 1000, callback);
		} else {
			Log.i("AMapGeocodeSearchListener.class", "地理编码信息为空，请检查经纬度信息是否获取到");
		}
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only rCode 1000 counts as success; any other value goes to showErrorMessage, while a
		// success with an empty list does nothing.
		if (rCode == 1000) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first address in the list is used.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				addressName = address.getLatLonPoint();
				LatLng latlng = new LatLng(addressName.getLatitude(), addressName.getLongitude());

				ratio = control.getRatio();
				// The CameraPosition arguments are target, zoom, tilt 0 and bearing 30 degrees.
				CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, ratio, 0, 30));
				changeCamera(cu, null);

				// 把地理编码标记移到该点
				GaodeInnerMapView.geoMarker.setPosition(UMMapView.convertToLatLng(address.getLatLonPoint()));
			}
		} else {
			showErrorMessage(rCode);
		}
	}

	/**
	 * 获取逆地理编码标记
	 * @return
	 */
	private Marker getRegeoMarker() {
		// Returns the control's shared main marker. When the map view has a location image name,
		// the marker's icon is reset from it on every call.
		Marker main = control.getMainMarker();
		if (mapView.getLocationImg() != null) {
			main.setIcon(BitmapDescriptorFactory.fromResource(BitmapUtil.getImageResourceIDByImageFileName(activity, mapView.getLocationImg())));
		}
		return main;
	}

	/**
	 * 逆地理编码查询回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// The address text is only stored; the camera and the marker go to
				// control.getCurrentPoint(), not to a coordinate taken from the result.
				addressName2 = result.getRegeocodeAddress().getFormatAddress();
				LatLng latlng = control.getCurrentPoint();
				ratio = control.getRatio();
				CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, ratio, 0, 30));
				changeCamera(cu, null);

				getRegeoMarker().setPosition(latlng);
			}
		} else {
			showErrorMessage(rCode);
		}
	}

	/**
	 * 查询poi
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A result whose query no longer equals the control's current query is dropped, so
				// a late reply to an older search does not draw over a newer one.
				if (result.getQuery().equals(control.getPoiSearchQuery())) {// 是否是同一条
					if (result.getPois() != null && result.getPois().size() > 0) {
						// The overlay holds only this result's POIs: addToMap draws their markers
						// and zoomToSpan fits the camera around them.
						PoiOverlay poiOverlay = new PoiOverlay(mapView.getAmap(), result.getPois());
						poiOverlay.removeFromMap();
						poiOverlay.addToMap();
						poiOverlay.zoomToSpan();
					} else {
						// An empty result for the current query shows a long Toast.
						Toast.makeText(activity, "对不起，查询不到……", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * 点击marker回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		Toast.makeText(activity, "marker - " + marker.getId(), Toast.LENGTH_SHORT).show();
		// Returning false leaves the click unconsumed, so the map's default marker handling still
		// runs after the Toast.
		return false;
	}

	/**
	 * 查询poi详情（搜索 SDK 6.x 以 PoiItem 回传详情）
	 */
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
	}
}
