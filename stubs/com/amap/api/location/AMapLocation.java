package com.amap.api.location;

import android.location.Location;

/**
 * Replacement for the old AMap location SDK (1.x API), which no registry serves: a fix of the
 * system location service, with the address text the provider gave (extra "address"), "" when
 * it gave none.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location l) {
		super(l);
	}

	public String getAddress() {
		String a = getExtras() == null ? null : getExtras().getString("address");
		return a == null ? "" : a;
	}
}
