/*
 * Chooses the location backend from the application value "mapsdk": "gaode" in any case gives the
 * AMap processor, and any other value gives the processor built on the system LocationManager.
 */
package com.galnovex.uap.um.location;

import android.content.Context;

import com.galnovex.uap.um.application.ApplicationContext;

public class LocationFactory {
	private static final String AMAP = "gaode";
	private static final String BAIDU = "baidu";
	private static final String SDK_NAME = "mapsdk";
	public static LocationProcessor getProcessor(Context context) {
		String mapSDK = ApplicationContext.getCurrent(context).getValue(SDK_NAME);
		if (mapSDK.equalsIgnoreCase(AMAP)) {
			return new AMapLocProcessor(context);
		}
		else {
			return new MobileProcessor(context);
		}

	}

}
