package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map control built from its tag: a map click and a marker click run the window's actions. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void mapClickFiresOnmapclickAndAMarkerClickRunsItsAction() throws Exception {
		// the real AMap 2D map runs here; it stays off the network (no tiles, no key check)
		MapsInitializer.setNetworkEnable(false);
		// A map click runs the script named by onmapclick, which gets the click's coordinates as
		// latitude and longitude.
		NWWindowActivity act = window.show("<map id=\"map\" onmapclick=\"javascript:hit()\"/>");
		UMMapView map = (UMMapView) act.getControl("map");

		map.onMapClick(new LatLng(39.9, 116.4));
		JSONObject click = DynamicWindow.last("hit");
		// The 1e-9 tolerance allows only for rounding on the way through JSON.
		assertEquals(39.9, click.getDouble("latitude"), 1e-9);
		assertEquals(116.4, click.getDouble("longitude"), 1e-9);

		// The JSON passed to addMarker gives the marker its own onclick script and the name that
		// reaches that script.
		Marker marker = map.addMarker(new JSONObject("{\"latitude\":39.91,\"longitude\":116.41,\"icon\":\"lightspot.png\",\"onclick\":\"javascript:hit()\",\"name\":\"shop\"}"));
		map.onMarkerClick(marker);
		assertEquals("shop", DynamicWindow.last("hit").getString("name"));
		// a tap on the map's own main marker runs nothing
		assertFalse(map.onMarkerClick(map.getMainMarker()));
	}
}
