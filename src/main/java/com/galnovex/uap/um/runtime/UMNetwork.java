/*
 * Reports connectivity for the activity held in the event args. isAvailable checks the active
 * network, and getNetworkInfo builds on it. getNetworkInfo returns the plain string "false" when
 * nothing is available; otherwise it returns a JSON object whose Type is Mobile or Wifi.
 */
package com.galnovex.uap.um.runtime;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnovex.uap.um.base.UMEventArgs;

import org.json.JSONException;
import org.json.JSONObject;

public class UMNetwork{

	public static boolean isAvailable(UMEventArgs eventArgs){		
		ConnectivityManager connectivity = (ConnectivityManager) eventArgs.getUMActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so it is checked
        // before isAvailable is read from it.
        if (connectivity.getActiveNetworkInfo() != null)
        {
          return connectivity.getActiveNetworkInfo().isAvailable();
        }       
        return false;
	}
	
	public static String getNetworkInfo(UMEventArgs eventArgs){
		if(!isAvailable(eventArgs))
			return "false";		
		ConnectivityManager connectivity = (ConnectivityManager) eventArgs.getUMActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		 
		  NetworkInfo.State gprs = null;  
		  NetworkInfo.State wifi = null;  
		  // Any exception here, such as a null NetworkInfo on a device without that radio, leaves
		  // the state null, and null matches neither branch below.
		  try {  
		   gprs = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); //gprs state  
		  } catch (Exception e) {  
		  }  
		  try {  
		   wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();   //wifi state  
		  } catch (Exception e) {  
		  }  
		  // if mobile state is connected or connecting, is mobile  
		  JSONObject network_info = new JSONObject();
		  if(gprs == NetworkInfo.State.CONNECTED  
		    || gprs == NetworkInfo.State.CONNECTING) {  
		   try {
			network_info.put("Type", "Mobile");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		  }  
		  // This runs after the mobile branch and writes the same key, so Wifi overwrites Mobile
		  // when both are connected or connecting. With neither connected, the result is {}.
		  if((wifi == NetworkInfo.State.CONNECTED  
		   || wifi == NetworkInfo.State.CONNECTING)) {  
		   try {
			network_info.put("Type", "Wifi");
		} catch (JSONException e) {
			e.printStackTrace();
			}  
		  } 
		
		return network_info.toString();
	}
}
