/*
 * Calls device services by name through ServiceInvoker.run with JSON arguments, and checks the
 * effect through Robolectric shadows: started intents, camera torch modes, the vibration pattern,
 * registered sensor listeners and the connectivity state. Callbacks are observed through
 * DynamicWindow.last, which returns the arguments of the latest call to a named script function,
 * or null if it was never called.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.last;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Scripts reach the device: facts, call and mail, torch, vibration, shake and network state. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	private NWWindowActivity open() throws Exception {
		return window.show("");
	}

	@Test
	public void deviceFactsCallAndMail() throws Exception {
		NWWindowActivity act = open();
		// The secure ANDROID_ID setting is what comes back as deviceid.
		Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		JSONObject info = UMDevice.getDeviceInfo(act);
		assertEquals("dev42", info.getString("deviceid"));
		// Only the presence of these keys is checked, not their values.
		assertTrue(info.has("wfaddress") && info.has("ssid") && info.has("imei"));

		// The number is trimmed. dial set to "dial" gives ACTION_DIAL, while leaving dial out, as
		// in the next call, gives ACTION_CALL.
		ServiceInvoker.run(act, "UMDevice.callPhone", "{\"tel\":\" 10086 \",\"dial\":\"dial\"}");
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		ServiceInvoker.run(act, "UMDevice.callPhone", "{\"tel\":\"10010\"}");
		assertEquals(Intent.ACTION_CALL, shadowOf(act).getNextStartedActivity().getAction());
		// no number: nothing starts
		ServiceInvoker.run(act, "UMDevice.callPhone", "{\"tel\":\"\"}");
		assertNull(shadowOf(act).getNextStartedActivity());

		// The receiver becomes a mailto address and the content becomes EXTRA_TEXT.
		ServiceInvoker.run(act, "UMDevice.sendMail", "{\"receive\":\"a@b.c\",\"content\":\"hi\"}");
		Intent mail = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@b.c", mail.getDataString());
		assertEquals("hi", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void torchFollowsTheCameraWithAFlash() throws Exception {
		NWWindowActivity act = open();
		CameraManager cm = (CameraManager) act.getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		// Camera 0 has no flash and camera 1 has one. The checks show the torch being switched on
		// camera 1, the only one with a flash.
		shadowOf(cm).addCamera("0", noFlash);
		shadowOf(cm).addCamera("1", flash);

		ServiceInvoker.run(act, "UMDevice.openFlash", "{}");
		assertTrue(shadowOf(cm).getTorchMode("1"));
		ServiceInvoker.run(act, "UMDevice.closeFlash", "{}");
		assertFalse(shadowOf(cm).getTorchMode("1"));
	}

	@Test
	public void vibrateAndShake() throws Exception {
		NWWindowActivity act = open();
		ServiceInvoker.run(act, "UMDevice.vibrate", "{\"time\":\"300\"}");
		Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern {0, 300} means no delay, then 300 ms of vibration.
		assertArrayEquals(new long[] { 0, 300 }, shadowOf(v).getPattern());

		SensorManager sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager ssm = shadowOf(sm);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must be registered before shake is called, or there is no sensor to
		// listen to.
		ssm.addSensor(acc);
		ServiceInvoker.run(act, "UMDevice.shake", "{\"callback\":\"javascript:save()\",\"from\":\"shake\"}");
		assertEquals(1, ssm.getListeners().size());

		// a gentle move is no shake
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 3, 9.8f, 0 }).build());
		assertNull(last("save"));
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 25, 9.8f, 0 }).build());
		assertEquals("shake", last("save").getString("from"));

		// a second registration replaces the first; stopShake ends it
		ServiceInvoker.run(act, "UMDevice.shake", "{\"callback\":\"javascript:save()\",\"from\":\"again\"}");
		// Still one listener after registering again, so the old one was removed.
		assertEquals(1, ssm.getListeners().size());
		ServiceInvoker.run(act, "UMDevice.stopShake", "{}");
		assertTrue(ssm.getListeners().isEmpty());
	}

	@Test
	public void networkState() throws Exception {
		NWWindowActivity act = open();
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is connected and active while mobile is disconnected, so the network counts as
		// available and its type is Wifi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals("true", ServiceInvoker.run(act, "UMNetwork.isAvailable", "{}"));
		assertEquals("{\"Type\":\"Wifi\"}", ServiceInvoker.run(act, "UMNetwork.getNetworkInfo", "{}"));

		NetworkInfo mobileOn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileOn);
		shadowOf(cm).setActiveNetworkInfo(mobileOn);
		assertEquals("{\"Type\":\"Mobile\"}", ServiceInvoker.run(act, "UMNetwork.getNetworkInfo", "{}"));

		// With no active network, the result is the plain string "false" instead of a JSON type.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("false", ServiceInvoker.run(act, "UMNetwork.getNetworkInfo", "{}"));
		// Runs any work posted to the main thread before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
