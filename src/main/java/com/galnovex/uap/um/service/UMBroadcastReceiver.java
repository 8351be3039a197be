/*
 * Relays a broadcast to script: onReceive reads the intent extra whose name is stored under
 * "receiveResult" in the args given at construction, puts it in those args as "result", and runs
 * RTHelper.execCallBack.
 */
package com.galnovex.uap.um.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;

public class UMBroadcastReceiver extends BroadcastReceiver {
	private UMEventArgs args = null;
	
	public UMBroadcastReceiver(UMEventArgs args){
		this.args = args;
	}

	@Override
	public void onReceive(Context context, Intent receiveIntent) {
		String retKey = args.getString("receiveResult");
		String result = receiveIntent.getStringExtra(retKey);
		args.put("result", result);
		RTHelper.execCallBack(args);
	}
}
