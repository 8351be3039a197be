package com.galnovex.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Replacement for the push client SDK, which no registry serves. It keeps one TCP connection to
 * the push server set with setAddress, speaking one JSON object a line: it sends
 * {"type":"register","deviceid":..}, the server answers {"type":"registered"} and then pushes
 * {"type":"message","title":..,"content":..}. Each message becomes a notification (its title is
 * the one set with SetNotification.setContentTitle, a string resource of that name when there is
 * one; its click opens the notification activity with extras title and content) and is handed to
 * the information manager. The device id is made once and kept in the preferences "pushclient".
 */
public class PushServiceManager {
	private static final String TAG = "PushServiceManager";
	private static final String CHANNEL = "push";

	private static boolean debug;
	private static Context ctx;
	private static String host;
	private static int port;
	private static String deviceId;
	private static InformationManager informationManager;
	private static Class<?> notificationActivity;
	private static volatile Socket socket;
	private static int notificationId;

	/** what the notifications show */
	public static class SetNotification {
		static String contentTitle;

		public static void setContentTitle(String title) {
			contentTitle = title;
		}
	}

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static synchronized void init(Context context) {
		ctx = context.getApplicationContext();
		SharedPreferences sp = ctx.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
		deviceId = sp.getString("deviceid", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("deviceid", deviceId).commit();
		}
	}

	public static void setAddress(String ip, int p) {
		host = ip;
		port = p;
	}

	public static void setInformationManager(InformationManager m) {
		informationManager = m;
	}

	public static void setNotificationActivity(Class<?> activity) {
		notificationActivity = activity;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	/** Connects to the server and registers on a thread of its own; a second call while connected does nothing. */
	public static synchronized void start() {
		if (socket != null || ctx == null || host == null)
			return;
		final Socket s = new Socket();
		socket = s;
		new Thread(new Runnable() {
			public void run() {
				listen(s);
			}
		}, "push-client").start();
	}

	/** Closes the connection. */
	public static synchronized void stop() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private static void listen(Socket s) {
		try {
			s.connect(new InetSocketAddress(host, port), 10000);
			Writer out = new OutputStreamWriter(s.getOutputStream(), Charset.forName("UTF-8"));
			out.write(new JSONObject().put("type", "register").put("deviceid", deviceId).toString() + "\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), Charset.forName("UTF-8")));
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject o = new JSONObject(line);
				if ("registered".equals(o.optString("type"))) {
					if (debug)
						Log.d(TAG, "registered " + deviceId + " with " + host + ":" + port);
				} else if ("message".equals(o.optString("type"))) {
					deliver(o.optString("title"), o.optString("content"));
				}
			}
		} catch (IOException e) {
			if (debug && socket == s)
				Log.w(TAG, "push connection to " + host + ":" + port + " lost: " + e);
		} catch (JSONException e) {
			Log.w(TAG, "bad line from the push server: " + e);
		} finally {
			synchronized (PushServiceManager.class) {
				if (socket == s)
					socket = null;
			}
		}
	}

	private static void deliver(String title, String content) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		String shown = SetNotification.contentTitle == null ? title : SetNotification.contentTitle;
		int res = shown == null ? 0 : ctx.getResources().getIdentifier(shown, "string", ctx.getPackageName());
		if (res != 0)
			shown = ctx.getString(res);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "push", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(ctx, CHANNEL);
		} else {
			b = new Notification.Builder(ctx);
		}
		b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(shown).setContentText(content)
				.setAutoCancel(true);
		if (notificationActivity != null) {
			Intent i = new Intent(ctx, notificationActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("title", title).putExtra("content", content);
			b.setContentIntent(PendingIntent.getActivity(ctx, notificationId, i,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(++notificationId, b.build());
		if (informationManager != null)
			informationManager.onMessage(ctx, title, content);
	}
}
