/*
 * Gets positions through the AMap SDK. location() stores the request in the base class, then asks
 * the proxy for fixes; each fix is merged into the bound object and pushed, and then either
 * reverse-geocoded for an address or reported to the callback. uploadLocation reverse-geocodes
 * coordinates taken from event args, with a callback that runs the args' script callback. Both
 * paths end in MyGaodeSearchListener, which adds the formatted address and pushes again. All paths
 * share the base-class info and listener fields, so a later call changes what an earlier pending
 * one reports to.
 */
package com.galnovex.uap.um.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;
import com.galnovex.uap.um.util.SimpleCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocProcessor extends LocationProcessor {
	private Context ctx;

	public AMapLocProcessor(Context context) {
		super(context);
		this.ctx = context;
	}

	public void location(LocationInfo info, SimpleCallback listener) {
		super.location(info, listener);

		// Provider "gps" maps to the "gps" source; any other provider, including "network", maps
		// to "lbs".
		String regSource = (info.getProvider().equalsIgnoreCase("gps")) ? "gps"
				: "lbs";
		LocationManagerProxy mLocationManagerProxy = LocationManagerProxy
				.getInstance(mCtx);
		// Single requests pass -1 as the interval; repeating ones use TIMEOUT ms and DISTANCE m.
		mLocationManagerProxy.requestLocationData(regSource,
				info.isSingle() ? -1 : TIMEOUT, DISTANCE,
				new GaodeLocationListener());
	}

	public void uploadLocation(UMEventArgs args) {
		// Set before the search starts because the search listener reads both fields.
		info = getLocationInfo(args);
		listener = new SimpleCallback() {
			@Override
			public void callback(int option, Object result) {
				RTHelper.execCallBack(args);
			}
		};
		String lat = args.getString("latitude");
		String lgn = args.getString("longitude");
		GeocodeSearch mkSearch = new GeocodeSearch(mCtx);
		mkSearch.setOnGeocodeSearchListener(new MyGaodeSearchListener());
		// Non-numeric coordinate strings make parseDouble throw before any search is made.
		LatLonPoint point = new LatLonPoint(Double.parseDouble(lat),
				Double.parseDouble(lgn));
		// This query marks the point as GPS coordinates, while the fix path below uses the AMAP
		// type.
		RegeocodeQuery mkQuery = new RegeocodeQuery(point, 200, GeocodeSearch.GPS);
		mkSearch.getFromLocationAsyn(mkQuery);
	}

	private class GaodeLocationListener implements AMapLocationListener {
		private GeocodeSearch mkSearch = null;

		public GaodeLocationListener() {
			mkSearch = new GeocodeSearch(mCtx);
			mkSearch.setOnGeocodeSearchListener(new MyGaodeSearchListener());
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}

		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onLocationChanged(Location location) {}

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location == null)
				return;
			LocationInfo mInfo = AMapLocProcessor.this.info;
			JSONObject rs = getDataObject(location);

			push(rs);

			// In the address branch the callback comes later, from the search listener.
			if (mInfo.isGetAddress()) {
				LatLonPoint point = new LatLonPoint(location.getLatitude(),location.getLongitude());
				RegeocodeQuery mkQuery = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
				mkSearch.getFromLocationAsyn(mkQuery);
				
			} else {
				listener.callback(1, null);
			}

		}
	}

	public class MyGaodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {

		@Override
		public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
			// A null result reports option -1.
			if (arg0 == null) {
				listener.callback(-1, null);
				return;
			}
			RegeocodeAddress address = arg0.getRegeocodeAddress();
			String addr = address.getFormatAddress();
			try {
				// Without a fix, getDataObject returns the currently bound object, which already
				// holds the pushed fix; the address is added and pushed again. A JSON failure
				// skips the callback.
				JSONObject rs = getDataObject(null);
				if (rs != null) {
					rs.put("address", addr);
					push(rs);
				}
				listener.callback(1, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}

		@Override
		public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
			
		}
	}

}
