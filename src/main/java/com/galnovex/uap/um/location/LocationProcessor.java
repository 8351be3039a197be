/*
 * Base for location backends, holding the context, the callback and the request options that
 * subclass listeners read. getLocationInfo turns event args into a request; location() stores it
 * together with the callback. push writes a result into the activity's context under the request's
 * bind field, and getDataObject returns the bound object merged with a fix. Subclasses must call
 * super.location before any fix arrives, because push and getDataObject dereference info.
 */
package com.galnovex.uap.um.location;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.SimpleCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocationProcessor {
	protected static final int TIMEOUT = 3000;
	protected static final int DISTANCE = 10;
	protected Context mCtx = null;
	protected SimpleCallback listener = null;
	protected LocationInfo info = null;

	private static final String IS_GET_ADDRESS = "isGetAddress";
	
	public LocationProcessor(Context context) {
		this.mCtx = context;
	}
	
	public void location(LocationInfo info,SimpleCallback listener){
		this.listener = listener;
		this.info = info;
	}
	
	public LocationInfo getLocationInfo(UMEventArgs args) {
		LocationInfo info = new LocationInfo();
		// Defaults: single true and network true, giving provider "network"; bindfield "" when
		// absent.
		boolean bSingle = args.getBoolean("single", true);
		boolean bNetwork = args.getBoolean("network", true);
		String bindField = args.getString("bindfield", "");

		boolean isAddress = false;
		// The camelCase key wins when both spellings are present; the lowercase one is only a
		// fallback.
		if (args.containkey(IS_GET_ADDRESS)) {
			isAddress = args.getBoolean(IS_GET_ADDRESS, false);
		} else if (args.containkey(IS_GET_ADDRESS.toLowerCase())) {
			isAddress = args.getBoolean(IS_GET_ADDRESS.toLowerCase(), false);
		}

		info.setSingle(bSingle);
		info.setProvider(bNetwork?"network":"gps");
		info.setBindfield(bindField);
		info.setGetAddress(isAddress);
		return info;
	}
	
	void push(JSONObject rs){
		// For contexts that are not a UMActivity, push does nothing.
		if (mCtx instanceof UMActivity) {
			((UMActivity)mCtx).setValue(info.getBindfield(), rs);
		}			
	}
	
	/**
	 * Returns the existing bound object, merged with the fix when one is given; it may return null
	 * when there is no UMActivity or no location; any JSON failure returns a new object holding
	 * only the fix, or an empty object when no fix is given.
	 */
	JSONObject getDataObject(Location location){
		try {
			JSONObject mainCtx = null;
			if (mCtx instanceof UMActivity) {
				mainCtx =((UMActivity)mCtx).getUMContext().getJSONObject(info.getBindfield());
			}
			if(location == null){
				return mainCtx;
			}
			
			return convertToJson(mainCtx, location);
			
		} catch (JSONException e) {
			// On failure, falls back to an object holding only the fix, or an empty object when
			// there is no fix.
			return location == null ? new JSONObject() : convertToJson(null, location);
		} 
	}
	
	/**
	 * Writes into the given object, creating one on null. An AMapLocation supplies its own
	 * address; any other fix writes "" over an earlier address. Exceptions from put are ignored,
	 * so a partly filled object can be returned.
	 */
	public static JSONObject convertToJson(JSONObject obj,Location location) {
		if(obj == null)
			obj = new JSONObject();
		
		double lon = location.getLongitude(); // 经度
		double lat = location.getLatitude(); // 纬度
		try {
			obj.put("latitude", lat);
			obj.put("longitude", lon);
			obj.put("speed", location.getSpeed());
			obj.put("provider", location.getProvider());
			obj.put("accuracy", location.getAccuracy());
			if (location instanceof AMapLocation) {
				obj.put("address", ((AMapLocation) location).getAddress());
			} else {
				obj.put("address", "");
			}
		} catch (Exception e) {
		}

		return obj;

	}
}
