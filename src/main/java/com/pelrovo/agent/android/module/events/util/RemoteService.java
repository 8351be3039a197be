package com.pelrovo.agent.android.module.events.util;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Delivers event batches to the event-collection server.
 */
public interface RemoteService
{
	/**
	 * Checked before each flush; false leaves the queued messages in place.
	 */
	boolean isOnline(Context context);

	/** Posts the form to the URL; true once the server took it. */
	boolean performRequest(String url, List<NameValuePair> params);
}
