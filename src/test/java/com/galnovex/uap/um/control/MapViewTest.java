package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.base.RBFunction;
import com.galnovex.uap.um.royalblue.order.CRTOrder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map control built from its tag: a map click and a marker click run the window's actions. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	@Test
	public void mapClickFiresOnmapclickAndAMarkerClickRunsItsAction() throws Exception {
		// the real AMap 2D map runs here; it stays off the network (no tiles, no key check)
		MapsInitializer.setNetworkEnable(false);
		ControlWindowActivity act = Robolectric.buildActivity(ControlWindowActivity.class).setup().get();
		UMAttributeSet attrs = new UMAttributeSet();
		attrs.put("onmapclick", "action:hit");
		RBFunction f = new RBFunction();
		f.addOrder(new CRTOrder("map", "map", null, attrs));
		UMMapView map = (UMMapView) new RoyalBlueRunner(act).execute(f);
		shadowOf(Looper.getMainLooper()).idle();

		map.onMapClick(new LatLng(39.9, 116.4));
		JSONObject click = new JSONObject(act.args.get(act.args.size() - 1));
		assertEquals(39.9, click.getDouble("latitude"), 1e-9);
		assertEquals(116.4, click.getDouble("longitude"), 1e-9);

		act.args.clear();
		Marker marker = map.addMarker(new JSONObject("{\"latitude\":39.91,\"longitude\":116.41,\"icon\":\"lightspot.png\",\"onclick\":\"action:hit\",\"name\":\"shop\"}"));
		map.onMarkerClick(marker);
		assertEquals("shop", new JSONObject(act.args.get(0)).getString("name"));
	}
}
