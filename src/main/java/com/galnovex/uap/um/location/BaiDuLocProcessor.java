/*
 * Accepts a location request and does nothing with it: it neither stores the request nor calls the
 * callback.
 */
package com.galnovex.uap.um.location;

import android.content.Context;

import com.galnovex.uap.um.util.SimpleCallback;

public class BaiDuLocProcessor extends LocationProcessor {
	
	public BaiDuLocProcessor(Context context) {
		super(context);
	}
	
	public void location(LocationInfo info, SimpleCallback listener){
	}	

}
