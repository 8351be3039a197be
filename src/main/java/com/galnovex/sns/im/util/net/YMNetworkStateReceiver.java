package com.galnovex.sns.im.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galnovex.sns.im.log.YYIMLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for connectivity changes once registered and tells every handler registered whether
 * the network is now up (and which) or gone.
 */
public class YMNetworkStateReceiver extends BroadcastReceiver {

	private static final CopyOnWriteArrayList<INetworkChangeHandler> handlers = new CopyOnWriteArrayList<INetworkChangeHandler>();

	private static YMNetworkStateReceiver receiver;

	@Override
	public void onReceive(Context context, Intent intent) {
		YMNetworkUtil.NetType type = YMNetworkUtil.getNetType(context);
		YYIMLogger.d("YMNetworkStateReceiver", "network: " + type);
		for (INetworkChangeHandler handler : handlers) {
			if (type == YMNetworkUtil.NetType.NONE) {
				handler.onDisConnect();
			} else {
				handler.onConnect(type);
			}
		}
	}

	public static synchronized void registerNetworkStateReceiver(Context context) {
		if (receiver == null) {
			receiver = new YMNetworkStateReceiver();
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public static synchronized void unRegisterNetworkStateReceiver(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public static void registerHandler(INetworkChangeHandler handler) {
		handlers.addIfAbsent(handler);
	}

	public static void unregisterHandler(INetworkChangeHandler handler) {
		handlers.remove(handler);
	}
}
