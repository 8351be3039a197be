package com.galnovex.uap.emm.service;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.um.location.LocationProcessor;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.HttpCallback;

import org.json.JSONObject;

/**
 * Reports the device's position to the EMM server: locate(minutes) asks the location SDK for a
 * GPS fix that often and posts each one to the report address (tp none, data: the fix as the
 * runtime's location gives it, LocationProcessor.convertToJson, with deviceid and time); close()
 * stops it. One request runs in the app at a time, whichever instance started it.
 */
public class IUAPAmapLocationService implements AMapLocationListener {
	private static final String TAG = "IUAPAmapLocationService";
	private static LocationManagerProxy running;
	private final Context context;
	private final String reportUrl;

	public IUAPAmapLocationService(Context context, String reportUrl) {
		this.context = context.getApplicationContext();
		this.reportUrl = reportUrl;
	}

	public void locate(int sleep) {
		synchronized (IUAPAmapLocationService.class) {
			close();
			running = LocationManagerProxy.getInstance(context);
			running.requestLocationData(LocationManagerProxy.GPS_PROVIDER, sleep * 60 * 1000L, 0, this);
		}
	}

	public void close() {
		synchronized (IUAPAmapLocationService.class) {
			if (running != null)
				running.destroy();
			running = null;
		}
	}

	@Override
	public void onLocationChanged(final AMapLocation location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject fix = LocationProcessor.convertToJson(null, location);
					fix.put("deviceid", EmmUtil.devicesIdString(context));
					fix.put("time", location.getTime());
					EmmUtil.getRequest(reportUrl, "none", fix.toString(), new HttpCallback() {
						@Override
						public void execute(String result) {
							Log.i(TAG, "reported - " + result);
						}
					});
				} catch (Exception e) {
					Log.w(TAG, reportUrl + " - " + e);
				}
			}
		}).start();
	}

	@Override
	public void onLocationChanged(Location location) {
		onLocationChanged(new AMapLocation(location));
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
}
