package com.galnovex.uap.um.runtime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device functions for scripts and controls: device identity (getDeviceInfo), phone calls,
 * mail, the camera flash as a torch, vibration and the shake (the accelerometer listener
 * ShakeListener reads the static shake state below).
 */
public class UMDevice {
	private static final String TAG = "UMDevice";

	/** time of the last accelerometer reading the shake listener handled */
	static long lastUpdateTime = 0;
	/** whether a shake may fire now; false while its sound plays */
	static boolean allowShake = false;
	/** arguments of the registered shake: callback, vibrarte */
	static UMEventArgs newArgs;
	/** vibration pattern of one shake pulse: no delay, 100 ms on */
	static final long[] PATTERN = { 0, 100 };

	private static SensorManager shakeSensors;
	private static SensorEventListener shakeListener;

	/**
	 * deviceid (Android id), imei (the telephony device id when the app may read it, else the
	 * Android id), wfaddress (Wi-Fi MAC) and ssid (without quotes); "" when unknown.
	 */
	public static JSONObject getDeviceInfo(Context ctx) {
		// Settings.Secure.getString returns null when the id is unset; "" keeps every value of the
		// result a string.
		String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null)
			deviceId = "";
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				imei = tm.getDeviceId();
		} catch (RuntimeException e) {
			// no READ_PHONE_STATE or no telephony: the Android id stands in
		}
		String mac = "";
		String ssid = "";
		// The Wi-Fi manager is taken from the application context rather than the given context.
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
		if (wi != null) {
			mac = wi.getMacAddress() == null ? "" : wi.getMacAddress();
			ssid = wi.getSSID() == null ? "" : wi.getSSID();
			// A readable SSID is reported inside double quotes, so "\"office\"" becomes office.
			// The length check keeps a lone quote, which both starts and ends with a quote, from
			// reaching substring(1, 0).
			if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
				ssid = ssid.substring(1, ssid.length() - 1);
		}
		JSONObject info = new JSONObject();
		try {
			info.put("deviceid", deviceId);
			info.put("wfaddress", mac);
			info.put("ssid", ssid);
			// A null or empty telephony id is replaced by the Android id, so imei is never empty
			// unless deviceid is too.
			info.put("imei", imei == null || imei.length() == 0 ? deviceId : imei);
		} catch (JSONException e) {
			// keys and values are plain strings
		}
		return info;
	}

	/**
	 * Phones args.tel. With dial "dial" (or "true") the dialer opens with the number; otherwise
	 * the call is placed, falling back to the dialer when the app may not call.
	 */
	public static void callPhone(UMEventArgs args) {
		UMActivity act = args.getUMActivity();
		// A blank number does nothing, as does a missing activity.
		String tel = args.getString("tel", "").trim();
		if (act == null || tel.length() == 0)
			return;
		String dial = args.getString("dial", "");
		Uri uri = Uri.parse("tel:" + tel);
		// "dial" or "true", in any case, only opens the dialer with the number filled in. No call
		// is placed.
		if ("dial".equalsIgnoreCase(dial) || "true".equalsIgnoreCase(dial)) {
			start(act, new Intent(Intent.ACTION_DIAL, uri));
			return;
		}
		// ACTION_CALL needs the call permission. Without it, startActivity throws
		// SecurityException and the dialer opens instead.
		try {
			start(act, new Intent(Intent.ACTION_CALL, uri));
		} catch (SecurityException e) {
			start(act, new Intent(Intent.ACTION_DIAL, uri));
		}
	}

	/** Opens the mail app addressed to args.receive with args.content as the text. */
	public static void sendMail(UMEventArgs args) {
		UMActivity act = args.getUMActivity();
		if (act == null)
			return;
		// An empty receive gives the bare "mailto:" URI.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString("receive", "")));
		intent.putExtra(Intent.EXTRA_TEXT, args.getString("content", ""));
		start(act, intent);
	}

	/** Turns the flash of the first camera that has one on as a torch. */
	public static void openFlash(UMEventArgs args) {
		torch(args, true);
	}

	/** Turns the torch off again. */
	public static void closeFlash(UMEventArgs args) {
		torch(args, false);
	}

	private static void torch(UMEventArgs args, boolean on) {
		UMActivity act = args.getUMActivity();
		// CameraManager.setTorchMode exists only from API 23.
		if (act == null || Build.VERSION.SDK_INT < 23) {
			Log.w(TAG, "no torch on this system");
			return;
		}
		CameraManager cm = (CameraManager) act.getSystemService(Context.CAMERA_SERVICE);
		try {
			// Only the first camera that reports a flash is switched, on and off alike. Open and
			// close therefore reach the same camera while the id list keeps its order.
			for (String id : cm.getCameraIdList()) {
				// FLASH_INFO_AVAILABLE may be null. Boolean.TRUE.equals counts null as no flash.
				if (Boolean.TRUE.equals(cm.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					cm.setTorchMode(id, on);
					return;
				}
			}
			Log.w(TAG, "no camera with a flash");
		} catch (CameraAccessException e) {
			Log.w(TAG, "torch: " + e.getMessage());
		}
	}

	/**
	 * Vibrates once for args.time milliseconds (default 100), after args.delay milliseconds
	 * (default 0).
	 */
	public static void vibrate(UMEventArgs args) {
		UMActivity act = args.getUMActivity();
		// The pattern is {delay, on}. For example, delay 200 and time 50 give {200, 50}, and no
		// arguments give {0, 100}.
		if (act != null)
			act.vibrator(new long[] { args.getLong("delay", 0), args.getLong("time", PATTERN[1]) });
	}

	/**
	 * Listens for a shake of the device: on a strong one (over 19 m/s² on an axis) the sound
	 * assets/kaka.mp3 plays when present, the device pulses when args.vibrarte is "true", and
	 * args.callback runs. A new registration replaces the previous one.
	 */
	public static void shake(UMEventArgs args) {
		UMActivity act = args.getUMActivity();
		if (act == null)
			return;
		// Any earlier listener is unregistered first, so at most one shake listener is registered
		// at a time.
		stopShake(args);
		SensorManager sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (acc == null) {
			Log.w(TAG, "no accelerometer");
			return;
		}
		// The arguments and state are set before registering, so the first reading already sees
		// this registration.
		newArgs = args;
		lastUpdateTime = System.currentTimeMillis();
		allowShake = true;
		shakeListener = new ShakeListener();
		shakeSensors = sm;
		sm.registerListener(shakeListener, acc, SensorManager.SENSOR_DELAY_GAME);
	}

	/** Stops listening for a shake. */
	public static void stopShake(UMEventArgs args) {
		// Cleared first, so a reading already queued to the old listener returns without firing.
		allowShake = false;
		if (shakeSensors != null)
			shakeSensors.unregisterListener(shakeListener);
		shakeSensors = null;
		shakeListener = null;
	}

	private static void start(UMActivity act, Intent intent) {
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no app for " + intent.getAction() + " " + intent.getData());
		}
	}

	/** The accelerometer listener of a registered shake. */
	private static class ShakeListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// 现在检测时间
			long currentUpdateTime = System.currentTimeMillis();
			// 两次检测的时间间隔
			long timeInterval = currentUpdateTime - UMDevice.lastUpdateTime;
			// Readings are ignored while the sound plays and after stopShake.
			if (UMDevice.allowShake == false)
				return;

			// 更新检测时间
			UMDevice.lastUpdateTime = System.currentTimeMillis();

			int sensorType = event.sensor.getType();
			float[] values = event.values;

			if (sensorType == Sensor.TYPE_ACCELEROMETER) {

				// At rest, gravity gives about 9.8 m/s² on one axis. A limit of 19, about twice
				// that, fires only on a sharp movement.
				if ((Math.abs(values[0]) > 19) || Math.abs(values[1]) > 19
						|| Math.abs(values[2]) > 19) {
					// Further shakes are blocked until the sound completes. A failed start allows
					// them again at once.
					UMDevice.allowShake = false;
					MediaPlayer mp = new MediaPlayer();
					AssetFileDescriptor file;
					try {
						file = UMDevice.newArgs.getUMActivity().getAssets()
								.openFd("kaka.mp3");
						mp
								.setDataSource(file.getFileDescriptor(), file
										.getStartOffset(), file.getLength());
						mp.prepare();
						mp.start();
					} catch (IllegalArgumentException e) {
						UMDevice.allowShake = true;
						mp.release();
						e.printStackTrace();
					} catch (SecurityException e) {
						UMDevice.allowShake = true;
						mp.release();
						e.printStackTrace();
					} catch (IllegalStateException e) {
						UMDevice.allowShake = true;
						mp.release();
						e.printStackTrace();
					} catch (IOException e) {
						UMDevice.allowShake = true;
						mp.release();
						e.printStackTrace();
					}

					// When playback ends, the next shake is allowed again and the player is
					// released.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							UMDevice.allowShake = true;
							mp.release();
						}
					});

					// Only the exact, case-sensitive text "true" turns on the pulses.
					if (UMDevice.newArgs.getString("vibrarte", "false").equals("true")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Before pulse i, the thread sleeps (i + 1) times (500 - 10i) ms.
								// That is 500 ms before the first pulse, 980 ms before the second
								// and 4680 ms before the twelfth, about 33 s in all.
								for (int i = 0; i < 12; i++) {
									try {
										// 主要通过改变休眠时间和休眠频率来实现震动
										Thread.sleep(500 - 10 * i);
										for (int j = 0; j < i; j++) {
											Thread.sleep(500 - 10 * i);
										}
										UMDevice.newArgs.getUMActivity().vibrator(
												UMDevice.PATTERN);
									} catch (InterruptedException e) {
										Thread.currentThread().interrupt();
									}

								}

							}
						}).start();
					}
					// The callback runs right away on the thread that delivers sensor events. It
					// does not wait for the sound or the pulses.
					RTHelper.execCallBack(UMDevice.newArgs);
				}
			}

		}
	}
}
