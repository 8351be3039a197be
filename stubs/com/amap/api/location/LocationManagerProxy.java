package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the old AMap location SDK (1.x API), which no registry serves, over
 * android.location: the provider "gps" is the GPS provider, "lbs" (AMap's network location) the
 * system network provider. A negative interval asks for one fix only. Fixes arrive on the main
 * thread as AMapLocation.
 */
public class LocationManagerProxy {
	public static final String GPS_PROVIDER = "gps";
	public static final String NETWORK_PROVIDER = "lbs";

	private final LocationManager lm;
	/** The system listener registered for each AMapLocationListener, so it can be removed again */
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context ctx) {
		lm = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context ctx) {
		return new LocationManagerProxy(ctx);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final String p = GPS_PROVIDER.equals(provider) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		final boolean single = minTime < 0;
		LocationListener l = new LocationListener() {
			public void onLocationChanged(Location location) {
				if (single)
					lm.removeUpdates(this);
				listener.onLocationChanged(new AMapLocation(location));
			}

			public void onStatusChanged(String s, int status, Bundle extras) {
				listener.onStatusChanged(s, status, extras);
			}

			public void onProviderEnabled(String s) {
				listener.onProviderEnabled(s);
			}

			public void onProviderDisabled(String s) {
				listener.onProviderDisabled(s);
			}
		};
		removeUpdates(listener);
		listeners.put(listener, l);
		lm.requestLocationUpdates(p, single ? 0 : minTime, minDistance, l, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null) {
			lm.removeUpdates(l);
		}
	}

	/** Stops every request made through this proxy */
	public void destroy() {
		for (LocationListener l : listeners.values()) {
			lm.removeUpdates(l);
		}
		listeners.clear();
	}
}
