/*
 * Sends collected event data over HTTP and reports whether the device has a network. isOnline asks
 * ConnectivityManager for the active network, and falls back to online when the permission check
 * fails. performRequest makes up to three attempts, each with a fresh connection carrying token,
 * accountId and deviceId headers. When params are given it posts them as a UTF-8 form body, and it
 * counts an attempt as successful only on HTTP 200.
 */
package com.pelrovo.agent.android.module.events.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.blueware.agent.android.util.StreamUtils;
import com.pelrovo.agent.android.core.AgentTokenProvider;
import com.pelrovo.agent.android.core.utils.DeviceInfo;
import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;
import com.pelrovo.agent.android.module.health.HealthErrorReporter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class HttpRemoteService implements RemoteService {
	@Override
	public boolean isOnline(Context context) {
		boolean online;
		try {
			ConnectivityManager cm =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
			online = false;
		} catch (SecurityException e) {
			HealthErrorReporter.error(e, "");
			AgentLogManager
					.getAgentLog()
					.error(
							"PelroVoEvent sender error: Don't have permission to check connectivity, will assume we are online");
			// A missing network-state permission is treated as online, so sending is still
			// attempted.
			online = true;
		}
		return online;
	}

	@Override
	public boolean performRequest(String url, List<NameValuePair> params) {
		boolean success = false;
		StringBuilder result = null;
		// A non-200 response or any exception uses up one attempt: 500, a timeout, then 200
		// returns true on the third attempt, while three failures return false.
		final int MAX_RETRIES = 3;
		final int CONNECT_TIMEOUT_MILLIS = 2000;
		final int READ_TIMEOUT_MILLIS = 10000;
		int retries = 0;
		AgentLogManager.getAgentLog().debug("PelroVoEvent sender debug: Attempting request to " + url);
		try {
			while (retries < MAX_RETRIES && !success) {
				// Streams and connection belong to a single attempt
				BufferedReader in = null;
				BufferedOutputStream bo = null;
				HttpURLConnection connect = null;
				try {
					URL location = new URL(url);
					if ((connect = (HttpURLConnection) location.openConnection()) != null) {
						connect.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
						connect.setReadTimeout(READ_TIMEOUT_MILLIS);
						String token = AgentTokenProvider.getDefaultToken();
						String accountId = DeviceInfo.getAccountId();
						String deviceId = DeviceInfo.getDeviceId();
						// If any credential is empty the call ends at once with false and no
						// retry; the finally block still runs for that attempt.
						if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(accountId)
								&& !TextUtils.isEmpty(deviceId)) {
							connect.addRequestProperty("token", token);
							connect.addRequestProperty("accountId", accountId);
							connect.addRequestProperty("deviceId", deviceId);
						} else {
							AgentLogManager.getAgentLog().debug(
									" token or accountId or agentId is error in module event catching");
							return false;
						}
						// Without params no body is written and no method is set, so the request
						// uses HttpURLConnection's default GET.
						if (params != null) {
							connect.setDoOutput(true);
							connect.setDoInput(true);
							UrlEncodedFormEntity formEntity =
									new UrlEncodedFormEntity(params, "UTF-8");
							AgentLogManager.getAgentLog().debug(
									"PelroVoEvent sender debug: " + formEntity.toString());
							connect.setRequestMethod("POST");
							// Fixed-length mode sends the exact form length as Content-Length
							// without buffering the whole body.
							connect.setFixedLengthStreamingMode((int) formEntity
									.getContentLength());
							bo = new BufferedOutputStream(connect.getOutputStream());
							formEntity.writeTo(bo);
						}
						int responseCode = connect.getResponseCode();
						if (responseCode == HttpURLConnection.HTTP_OK) {
							success = true;
						} else {
							in = new BufferedReader(new InputStreamReader(
									connect.getErrorStream()));
							result = new StringBuilder();
							String line;
							while ((line = in.readLine()) != null) {
								result.append(line);
							}
							AgentLogManager.getAgentLog().debug(
									"PelroVoEvent sender debug: httpStatusCode: " + responseCode
											+ "result:"
											+ result.toString());
							retries++;
						}
					} else {
						return false;
					}
				} catch (Throwable e) {
					retries++;
					HealthErrorReporter.error(e, "");
				} finally {
					// Runs after every attempt, including the early returns, so each attempt's
					// streams and connection are closed before the next one opens.
					StreamUtils.close(bo);
					StreamUtils.close(in);
					if (connect != null)
						connect.disconnect();
				}
			}
		} catch (Throwable e) {
			throw e;
		}
		return success;
	}
}
