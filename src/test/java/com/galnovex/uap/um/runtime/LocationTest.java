/*
 * Checks that both location processors the factory can return write a fix into the page context
 * under the bindfield key and call the callback once per accepted fix. open grants the fine and
 * coarse location permissions before any request is made. Fixes are injected through Robolectric's
 * ShadowLocationManager and only delivered once the main looper is idled, so every
 * simulateLocation is followed by idle before the asserts. The second test switches mapsdk in the
 * application context and resets it in finally so later tests get the default processor.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.location.AMapLocProcessor;
import com.galnovex.uap.um.location.LocationFactory;
import com.galnovex.uap.um.location.LocationProcessor;
import com.galnovex.uap.um.location.MobileProcessor;
import com.galnovex.uap.um.util.SimpleCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A location fix is read from the system provider or through the AMap path and lands in the page context. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	/**
	 * Records the status of each callback; its size is the number of fixes the processor accepted.
	 */
	private final List<Integer> calls = new ArrayList<Integer>();
	private final SimpleCallback cb = new SimpleCallback() {
		public void callback(int status, Object result) {
			calls.add(status);
		}
	};

	/**
	 * Builds a fix with accuracy 5 that carries the current wall time and elapsed-realtime stamp.
	 */
	public static Location fix(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Rule
	public DynamicWindow window = new DynamicWindow();

	private NWWindowActivity open() throws Exception {
		NWWindowActivity act = window.show("");
		// Granted right after the window opens and before the processor registers for updates.
		shadowOf(act.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		return act;
	}

	@Test
	public void systemProviderFixIsPushedIntoTheContext() throws Exception {
		NWWindowActivity act = open();
		LocationProcessor p = LocationFactory.getProcessor(act); // mapsdk=system
		assertTrue(p instanceof MobileProcessor);
		UMEventArgs args = new UMEventArgs(act);
		args.put("bindfield", "pos");
		// With network off only the GPS provider is asked, so the GPS fix below is the one
		// delivered.
		args.put("network", "false");
		p.location(p.getLocationInfo(args), cb);

		ShadowLocationManager slm = shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
		slm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 39.9, 116.4));
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject pos = act.getUMContext().getJSONObject("pos");
		assertEquals(39.9, pos.getDouble("latitude"), 1e-9);
		assertEquals(116.4, pos.getDouble("longitude"), 1e-9);
		assertEquals("gps", pos.getString("provider"));
		// This path leaves the address empty rather than looking it up.
		assertEquals("", pos.getString("address"));
		assertEquals(1, calls.size());

		// single by default: a later fix changes nothing
		slm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1, 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.9, act.getUMContext().getJSONObject("pos").getDouble("latitude"), 1e-9);
		assertEquals(1, calls.size());
	}

	@Test
	public void amapPathFollowsTheNetworkProvider() throws Exception {
		NWWindowActivity act = open();
		ApplicationContext.getCurrent(act).setValue("mapsdk", "Gaode");
		try {
			LocationProcessor p = LocationFactory.getProcessor(act);
			assertTrue(p instanceof AMapLocProcessor);
			UMEventArgs args = new UMEventArgs(act);
			args.put("bindfield", "here");
			args.put("single", "false");
			// single set to false keeps the request alive after the first fix.
			p.location(p.getLocationInfo(args), cb);

			ShadowLocationManager slm = shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
			// "lbs" is the network provider: a GPS fix is not for this request
			slm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 5, 5));
			shadowOf(Looper.getMainLooper()).idle();
			// No callback yet: the GPS fix was ignored.
			assertEquals(0, calls.size());

			slm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.5));
			shadowOf(Looper.getMainLooper()).idle();
			JSONObject here = act.getUMContext().getJSONObject("here");
			assertEquals(31.2, here.getDouble("latitude"), 1e-9);
			assertEquals("network", here.getString("provider"));
			// continuous: the next fix, past the 3 s interval, updates the context too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			slm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.3, 121.6));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(31.3, act.getUMContext().getJSONObject("here").getDouble("latitude"), 1e-9);
			// Two calls: one per network fix, none for the GPS fix.
			assertEquals(2, calls.size());
		} finally {
			// Restores the application settings even when an assert fails, so mapsdk does not leak
			// into other tests.
			ApplicationContext.reset(act);
		}
	}
}
