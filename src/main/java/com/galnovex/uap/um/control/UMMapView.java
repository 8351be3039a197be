/*
 * Wraps a Gaode (AMap) 2D map in a platform control whose behaviour is driven by named string
 * properties, with names it does not handle passed on to ThirdControl. Position properties and
 * location fixes write into the shared point mPoint. gotoByPosition then starts an asynchronous
 * reverse geocode, and AMapGeocodeSearchListener receives the result. Markers built from
 * "aroundpoi" JSON are kept in mMarkers by marker id, so a click can find its JSON and run the
 * "onclick" script. The host activity must forward resume, pause and destroy, and onDestroy also
 * shuts down location updates.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMMapViewBinder;
import com.galnovex.uap.um.control.gaodemapview.GaodeInnerMapView;
import com.galnovex.uap.um.control.mapview.AMapGeocodeSearchListener;
import com.galnovex.uap.um.control.mapview.MarkerInfo;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map, location-source and location listener interfaces so this one object receives
 * map clicks, marker clicks, activation requests and location fixes.
 */
public class UMMapView extends LinearLayout implements UMControl,
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, IActivityEvents,
		LocationSource, AMapLocationListener, IBindingAble {

	/**
	 * Keys shared by position JSON, track points, marker JSON and map-click event arguments.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	private static final String SPEED = "speed";
	private static final String PROVIDER = "provider";
	private static final String ACCURACY = "accuracy";

	private static final String MARKER_ON_CLICK_PARAM_NAME = "marker";
	private static final String ON_CLICK = "onclick";
	private static final String ON_MAP_CLICK = "onmapclick";

	private static final String AUTO = "auto";
	private static final String CITY = "city";
	private static final String ADDRESS = "address";
	private static final String LOCATION = "location";
	private static final String IS_SINGLE = "single";
	private static final String POSITION = "position";
	private static final String POSX = "posx";
	private static final String POSY = "posy";
	private static final String KEYWORD = "keyword";
	private static final String AROUND_POSITION = "aroundpoi";
	/**
	 * 平台控件
	 */
	ThirdControl mControl = new ThirdControl(this);
	/**
	 * 高德地图
	 */
	private GaodeInnerMapView mMapView = null;
	/**
	 * Set to null by stopLocation, and activate checks for that before requesting data.
	 */
	private LocationManagerProxy mLocationManagerProxy = null;
	private MyLocationStyle myLocationStyle;// 定位样式，包括定位点样式和方向指示器样式
	private OnLocationChangedListener mListener;

	// 初始值为负数，表示尚未设置位置
	private LatLonPoint mPoint = new LatLonPoint(-123456, -123456);
	private AMapLocation mLocation = null;
	private GeocodeSearch mkSearch = null;
	private GeocodeSearch geocoderSearch = null;
	/**
	 * Zoom level that onLocationChanged compares with the camera and then updates.
	 */
	private float ratio = 17f;
	String keyword = "";
	boolean haskey = false;
	PoiSearch.Query mQuery = null;
	/**
	 * Read each time setTrack draws, so colour and width only affect tracks set after them.
	 */
	private int trackColor = Color.RED;
	private int trackwidth = 5;
	private Marker main = null;
	private String city = "";
	private String addr = "";
	/**
	 * When true, requests pass -1 as the interval for a one-shot fix. When false, they pass 3000
	 * ms.
	 */
	private boolean isSingle = true;

	String actionid = "";
	String userid = "";
	/**
	 * Keyed by Marker.getId(), which is what onMarkerClick receives, so a click can find its JSON.
	 */
	private HashMap<String, MarkerInfo> mMarkers = new HashMap<String, MarkerInfo>();

	public PoiSearch.Query getPoiSearchQuery() {
		return mQuery;
	}

	public UMMapView(Context context) {
		this(context, null);
	}

	public UMMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化mapview
	 * @param context
	 */
	private void initView(Context context) {
		mMapView = new GaodeInnerMapView(context);
		// There is no saved-state Bundle in a view constructor, so the map is created with null.
		mMapView.onCreate(null);
		mMapView.setFocusable(true);
		mMapView.setClickable(true);
		mMapView.getAmap().setOnMapClickListener(this);
		mMapView.getAmap().setOnMarkerClickListener(this);
		// -1 is MATCH_PARENT, so the map fills this layout in both directions.
		this.addView(mMapView, -1, -1);

		mkSearch = new GeocodeSearch(context);

		// Results of both forward and reverse geocoding on mkSearch go to this listener, which
		// gets this view and the map view.
		mkSearch.setOnGeocodeSearchListener(new AMapGeocodeSearchListener(
				context, UMMapView.this, mMapView));
		// 实例化定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		
		mMapView.getAmap().getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
	}


	public float getRatio() {
		return ratio;
	}

	/**
	 * Lazily adds one centred default marker with no position, then returns that same marker on
	 * every later call.
	 */
	public Marker getMainMarker() {

		if (this.main == null) {

			this.main = mMapView.getAmap().addMarker(
					new MarkerOptions().anchor(0.5f, 0.5f).icon(
							BitmapDescriptorFactory.defaultMarker(0)));

		}
		return main;

	}


	
	@Override
	public void init() {

		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();

	}
	
	
	/**
	 * Requests fixes from the "lbs" provider with a 10 m minimum distance. The interval is -1 for
	 * a single fix or 3000 for repeating ones, depending on isSingle. Any exception is shown as a
	 * short toast instead of being thrown.
	 */
	public void getLocation() {
		try {
			mLocationManagerProxy.requestLocationData(
					"lbs", isSingle ? -1 : 3000,
					10, this);
		} catch (Exception e) {
			Toast.makeText(getContext(), "Error - " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Removes this listener and destroys the proxy, then drops the reference so activate stops
	 * requesting data.
	 */
	public void stopLocation()
	{
		if (mLocationManagerProxy != null) 
		{
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}
	
	

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase(AUTO)) {
			getLocation();
			return;
		} else if (name.equalsIgnoreCase(IS_SINGLE)) {
			// Any value other than "false" in any case, such as "0", keeps single-fix mode.
			this.isSingle = !(value.equalsIgnoreCase("false")) ;
			return;
		} else if (name.equalsIgnoreCase(POSITION)) {

			try {
				JSONObject obj = new JSONObject(value);
				// In the x/y form, x is the latitude and y the longitude. For example,
				// {"x":39.9,"y":116.4} sets latitude 39.9 and longitude 116.4.
				if(obj.has("x") || obj.has("y")){
					
					mPoint.setLatitude(obj.optDouble("x"));
					mPoint.setLongitude(obj.optDouble("y"));
				}else{
					mPoint.setLatitude(obj.optDouble(LATITUDE));
					mPoint.setLongitude(obj.optDouble(LONGITUDE));
					
				}
				gotoByPosition();
			} catch (Exception e) {
			}

		}
		
		// Sets only the latitude. The longitude keeps its initial -123456 until posy is set, and
		// until then gotoByPosition does nothing. For example, posx=39.9 alone sends no query;
		// posy=116.4 afterwards sends one.
		if (name.equalsIgnoreCase(POSX)) {
			try {
				mPoint.setLatitude(Double.parseDouble(value));
				gotoByPosition();
			} catch (Exception e) {
			}

			return;
		}
		
		if (name.equalsIgnoreCase(POSY)) {
			try {
				mPoint.setLongitude(Double.parseDouble(value));
				gotoByPosition();
			} catch (Exception e) {
			}

			return;
		}
		if (name.equalsIgnoreCase(ADDRESS)) {
			this.addr = value;
			return;
		}
		// A geocode starts only when both city and address are non-empty, so address must be set
		// before city.
		if (name.equalsIgnoreCase(CITY)) {

			this.city = value;
			if (city.equalsIgnoreCase("") || this.addr.equalsIgnoreCase(""))
				return;
			gotoByAddressAndCity(addr, city);

			return;
		}

		if (name.equalsIgnoreCase(KEYWORD)) {

			// Stores the keyword and starts a location request.
			this.keyword = new String(value);
			this.getLocation();
		}
		
		if (name.equalsIgnoreCase(AROUND_POSITION)) {
			setNearbyData(value);
			return;
		}
		
		if(name.equalsIgnoreCase("location-img"))
		{
			mMapView.setLocationImg(value);
			// The value is a drawable file name that BitmapUtil resolves to a resource id for the
			// my-location icon.
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(
	                BitmapUtil.getImageResourceIDByImageFileName(getContext(), value)));
			
			return;
		}
		if(name.equalsIgnoreCase("around-img"))
		{
			mMapView.setAroundImg(value);
			return;
		}
		if(name.equalsIgnoreCase("clicklocation-img"))
		{
			mMapView.setClickLocationImg(value);
			return;
		}
		if (name.equalsIgnoreCase("track")) {
			setTrack(value);
			return;
		}

		if (name.equalsIgnoreCase("trackcolor")) {
			// The value must be a form Color.parseColor accepts, such as "#FF0000", and parse
			// errors are not caught here.
			this.trackColor = Color.parseColor(value);
			return;
		}
		if (name.equalsIgnoreCase("trackwidth")) {
			this.trackwidth = Integer.parseInt(value);
			return;
		}

		if (name.equalsIgnoreCase("mapaction")) {
			// Script that onMapClick runs with the clicked coordinates.
			this.mapClickJs = value;
			return;
		}

		mControl.setProperty(name, value);
	}

	public void gotoByAddressAndCity(String addr, String city) {

		// Both strings must be non-empty. The query is asynchronous, and its result arrives in the
		// geocode listener.
		if (TextUtils.isEmpty(addr) || TextUtils.isEmpty(city))
			return;

		// 设置查询条件
		GeocodeQuery query = new GeocodeQuery(addr, city);
		// 异步查询,查询结果回调
		mkSearch.getFromLocationNameAsyn(query);

	}

	private void gotoByPosition() {
		// Any coordinate below -1, including the -123456 initial value, skips the query.
		if (mPoint.getLatitude() < -1 || mPoint.getLongitude() < -1) {
			return;
		}
		// The search radius is 200 metres, and the coordinates are in the AMap system.
		RegeocodeQuery query = new RegeocodeQuery(mPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示坐标点，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		mkSearch.getFromLocationAsyn(query);// 发起异步逆地理编码请求
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// "single" is removed from the set and applied here, so mControl never sees it.
		if (attrs.containsKey(IS_SINGLE)) {
			setProperty(IS_SINGLE, attrs.pop(IS_SINGLE));
		}
		mControl.setProperty(attrs);
	}

	public void setTrack(String data) {
		try {
			// There are 100 fixed slots, and an array longer than 100 draws nothing at all.
			LatLng[] points = new LatLng[100];
			JSONArray array = new JSONArray(data);
			if (array.length() > 100) {
				return;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = (JSONObject) array.get(i);
				// getString also accepts numeric JSON values, which parseDouble then reads. Only
				// JSONException is caught here.
				String latitude = jsonObj.getString(LATITUDE);
				String longitude = jsonObj.getString(LONGITUDE);
				points[i] = new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude));
			}

			// Draws one two-point polyline for each consecutive pair: 3 points give 2 segments,
			// and 0 or 1 point gives none. Earlier tracks stay on the map.
			for (int i = 0; i < array.length() - 1; i++) {
				mMapView.getAmap().addPolyline(new PolylineOptions().add(points[i],points[i+1]).color(trackColor).width(trackwidth));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
/**
 * Parsing happens before clearMarker, so invalid JSON leaves the current markers in place. Array
 * entries that are not objects are skipped.
 */
public void setNearbyData(String data) {
    try {
        JSONArray array = new JSONArray(data);
        clearMarker();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                addMarker(obj);
            }
        }
    } catch (JSONException e) {
    }
}

	public Marker addMarker(JSONObject obj) {
		// optDouble gives NaN when a key is missing.
		double lat = obj.optDouble(LATITUDE);
		double lon = obj.optDouble(LONGITUDE);
		LatLng ll = new LatLng(lat, lon);
		
		// The "icon" field is optional, and without it the around-img set through the properties
		// is used.
		int iconID = BitmapUtil.getImageResourceIDByImageFileName(
				getContext(), obj.optString("icon",mMapView.getAroundImg()));
		MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(iconID));
		Marker marker = mMapView.getAmap().addMarker(options);
		

		marker.setVisible(true);
		marker.setPosition(ll);
		// Keeps the whole JSON object so a later click can read its "onclick" script and pass
		// every field to it.
		mMarkers.put(marker.getId(), new MarkerInfo(marker, obj));
		return marker;
	}

	@Override
	public String getProperty(String propertyName) {
		// Before any fix, mLocation is null, and the exception after latitude and longitude is
		// swallowed. So the result then holds only those two keys, e.g.
		// {"latitude":-123456,"longitude":-123456}.
		if (propertyName.equalsIgnoreCase(LOCATION)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("latitude", mPoint.getLatitude());
				obj.put("longitude", mPoint.getLongitude());
				obj.put(SPEED, mLocation.getSpeed());
				obj.put(PROVIDER, mLocation.getProvider());
				obj.put(ACCURACY, mLocation.getAccuracy());
			} catch (Exception e) {

			}
			return obj.toString();
		}
		// POSX reads back the latitude and POSY the longitude, matching their setters.
		if (propertyName.equalsIgnoreCase("POSX")) {
			return "" + mPoint.getLatitude();
			
		}
		if (propertyName.equalsIgnoreCase("POSY")) {
			return "" + mPoint.getLongitude();
			
		}
		return mControl.getProperty(propertyName);
	}

	@Override
	public void setEvent(String eventName, OnEventListener eventhandle) {
		mControl.setEvent(eventName, eventhandle);
	}
	
	public static LatLonPoint convertToLatLonPoint(LatLng point){
		return new LatLonPoint(point.latitude,point.longitude);
	}
	
	public static LatLng convertToLatLng(LatLonPoint point){
		return new LatLng(point.getLatitude(),point.getLongitude());
	}
	
	/**
	 * An empty title gives the default marker, and any other title gives the around-img icon. The
	 * title itself is not placed on the marker; content becomes the snippet.
	 */
	public MarkerOptions getMarkerFromPosition(LatLng ll, String title,
			String content) {

		BitmapDescriptor descriptor;
		if (TextUtils.isEmpty(title)) {
			descriptor = BitmapDescriptorFactory.defaultMarker();
		} else {
			int iconID = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), mMapView.getAroundImg());
			descriptor = BitmapDescriptorFactory.fromResource(iconID);
		}

		MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f)
				.position(ll).snippet(content).draggable(true).icon(descriptor);
		return options;
	}

	public LatLng getCurrentPoint() {
		return convertToLatLng(mPoint);
	}

	/**
	 * Every marker is removed from the map first, and the map is cleared only after the loop so
	 * the key set is not changed while it is iterated.
	 */
	public void clearMarker() {
		Set<String> markerIds = mMarkers.keySet();
		for (String k : markerIds) {
			Marker marker = mMarkers.get(k).getMarkerObject();
			removeMarker(marker);
		}
		mMarkers.clear();
	}

	public void removeMarker(Marker marker) {
		marker.remove();
		mMapView.getAmap().invalidate();
	}

	/**
	 * Returns true, consuming the click, only when the marker came from addMarker and has a
	 * non-empty "onclick". Otherwise the map's default handling runs.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		MarkerInfo mInfo = mMarkers.get(marker.getId());
		if (mInfo == null) {
			return false;
		}
		String click = mInfo.getInfo(ON_CLICK);
		if (!TextUtils.isEmpty(click)) {
			preformMarkerClick(click, mInfo.getInfo());
			return true;
		}
		return false;
	}

	/**
	 * Copies every JSON key into the event arguments as a string and runs the event on the hosting
	 * UMActivity. The event name "test" instead shows the JSON in a toast.
	 */
	private void preformMarkerClick(String event, JSONObject json) {

		if (json == null)
			json = new JSONObject();
		// The view's context must be a UMActivity, or this cast throws.
		UMActivity ac = (UMActivity) getContext();
		if (!event.equals("test")) {
			UMEventArgs args = new UMEventArgs(ac);

			Iterator<String> iterator = json.keys();

			while (iterator.hasNext()) {
				String attributes = iterator.next();
				String value = null;
				try {
					value = json.getString(attributes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				args.put(attributes, value);
			}

			ac.run(event, args);
		} else {
			Toast.makeText(ac, "marker - " + json.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private String mapClickJs;

	@Override
	public void activate(OnLocationChangedListener listener) {
		// Reuses the same provider, interval and distance settings as getLocation.
		this.mListener = listener;
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.requestLocationData(
					"lbs", isSingle ? -1 : 3000,
					10, this);
		}
	}

	@Override
	public void deactivate() {

	}

	

	@Override
	public void onStart() {
		// The 2D map view has no start step.
	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onResume() {
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onDestroy() {
		// The map is destroyed before location updates are stopped.
		mMapView.onDestroy();
		stopLocation();
	}

	@Override
	public String getAllProperty() {

		return mControl.toString();
	}

	@Override
	public void onMapClick(LatLng point) {
		UMActivity ac = (UMActivity) getContext();
		UMEventArgs args = UMEventArgs.obtain(ac);
		// The same arguments go to any handler registered for "onmapclick" through mControl and to
		// the mapaction script, if one is set.
		args.put(LATITUDE, point.latitude);
		args.put(LONGITUDE, point.longitude);
		mControl.onEvent(ON_MAP_CLICK, this, args);
		if (!TextUtils.isEmpty(mapClickJs)) {
			ac.run(mapClickJs, args, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	/**
	 * Once set, ratio follows the camera zoom on every later fix.
	 */
	private boolean first = false;
	@Override
	public void onLocationChanged(AMapLocation location) {
		// This runs before the null check. For example, with ratio 17 and camera zoom 17, first
		// becomes true. If the user then zooms to 15, the next fix sets ratio to 15.
		if (mMapView.getAmap().getCameraPosition().zoom == ratio
				|| first == true) {
			ratio = mMapView.getAmap().getCameraPosition().zoom;
			first = true;
		}
		if (location == null) {
			return;
		}
		mLocation = location;
		mPoint.setLatitude(location.getLatitude());
		mPoint.setLongitude(location.getLongitude());
		// Every non-null fix updates mPoint and starts a reverse geocode.
		gotoByPosition();
	}



	@Override
	public IBinder getBinder() {
		// Binding is delegated to mControl, using UMMapViewBinder as the binder type.
		return mControl.getBinder(this, UMMapViewBinder.class);
	}

	@Override
	public IBinder getBinder(boolean vertical) {
		return mControl.getBinder(this, UMMapViewBinder.class, vertical);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

}
