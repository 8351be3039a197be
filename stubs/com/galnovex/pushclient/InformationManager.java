package com.galnovex.pushclient;

import android.content.Context;

/**
 * Replacement for the push client SDK, which no registry serves: the app's handler of an arriving
 * push message, set with PushServiceManager.setInformationManager.
 */
public interface InformationManager {
	void onMessage(Context ctx, String title, String content);
}
