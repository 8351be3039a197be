package com.amap.api.location;

import android.location.LocationListener;

/**
 * Replacement for the old AMap location SDK (1.x API), which no registry serves: the listener
 * LocationManagerProxy hands its fixes to. It is also a plain android.location.LocationListener.
 */
public interface AMapLocationListener extends LocationListener {

	/** A fix, as an AMapLocation. */
	void onLocationChanged(AMapLocation location);
}
