/*
 * Gets fixes from the Android LocationManager, with callbacks delivered on the main looper. Each
 * fix is merged into the bound object, pushed, and reported with callback option 1. A single
 * request asks for one update; otherwise updates are requested every TIMEOUT ms or DISTANCE m from
 * the requested provider.
 */
package com.galnovex.uap.um.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.galnovex.uap.um.util.SimpleCallback;

import org.json.JSONObject;

public class MobileProcessor extends LocationProcessor {


	public MobileProcessor(Context context) {
		super(context);
	}

	/**
	 * Records the request and listens to the system provider it names: one fix when single,
	 * otherwise every TIMEOUT ms or DISTANCE m.
	 */
	public void location(LocationInfo info, SimpleCallback listener) {
		super.location(info, listener);
		LocationManager lm = (LocationManager) mCtx.getSystemService(Context.LOCATION_SERVICE);
		if (info.isSingle())
			lm.requestSingleUpdate(info.getProvider(), new MobileLocationListener(), Looper.getMainLooper());
		else
			lm.requestLocationUpdates(info.getProvider(), TIMEOUT, DISTANCE, new MobileLocationListener(), Looper.getMainLooper());
	}

	/**
	 * Each request registers a new listener instance; the base-class info and listener in effect
	 * when a fix arrives decide where it goes.
	 */
	private class MobileLocationListener implements LocationListener {
		JSONObject rs = null;

		public void onLocationChanged(Location location) {
			if (location == null)
				return;
			JSONObject rs = getDataObject(location);

			double lon = location.getLongitude(); // 经度
			double lat = location.getLatitude(); // 纬度

			try {
				rs.put("latitude", lat);
				rs.put("longitude", lon);

				rs.put("speed", location.getSpeed());

				rs.put("provider", location.getProvider());
				// Ensures an address key exists without overwriting one already present.
				if (!rs.has("address")) {
					rs.put("address", "");
				}

				push(rs);
				// The callback runs only after a successful push; any exception is printed and the
				// callback is skipped.
				listener.callback(1, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}
	}	
}
