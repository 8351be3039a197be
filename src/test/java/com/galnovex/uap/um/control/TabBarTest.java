/*
 * Checks that a tabbar built from markup checks only the touched item, moves its selectedIndex,
 * calls a Java click listener with the item's index and raises onchange carrying the item's value.
 * The older umtabbar, whose items are check buttons, starts with an empty selectedIndex and
 * reports the index of the item clicked.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.scriptCalls;

import android.view.View;

import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab bars select one item and report the change. */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void describedTabBarSelectsOneItemAndReportsTheChange() throws Exception {
		// Tab t1 starts selected through selectedIndex "1"; each item's value, not its text, is
		// what onchange later carries.
		NWWindowActivity act = window.show("<div id=\"col\">"
				+ "<tabbar id=\"tabs\" selectedIndex=\"1\" onchange=\"javascript:hit()\">"
				+ "<tabbaritem id=\"t0\" value=\"home\" text=\"Home\" tabbaritemtype=\"text\"/>"
				+ "<tabbaritem id=\"t1\" value=\"mail\" text=\"Mail\" tabbaritemtype=\"text\"/>"
				+ "<tabbaritem id=\"t2\" value=\"me\" text=\"Me\" tabbaritemtype=\"text\"/></tabbar>"
				+ "<umtabbar id=\"old\"><umtabbaritem id=\"o0\" text=\"A\"/><umtabbaritem id=\"o1\" text=\"B\"/></umtabbar></div>");

		UMXTabBar tabs = (UMXTabBar) act.getControl("tabs");
		assertEquals("1", tabs.getProperty("selectedIndex"));
		assertEquals("Mail", ((UMXTabBarItem) act.getControl("t1")).getText().toString());

		// A one-element array lets the anonymous listener hand the index back to the test.
		final int[] clicked = { -1 };
		tabs.setOnTabClickListener(new UMXTabBar.OnTabClickListener() {
			@Override
			public void onClick(View view, int index) {
				clicked[0] = index;
			}
		});
		UMXTabBarItem t2 = (UMXTabBarItem) act.getControl("t2");
		// Calling onTabClick directly runs the same path a tap would: check the item, uncheck the
		// others, update selectedIndex, call the listener and raise onchange.
		tabs.onTabClick(t2);
		assertTrue(t2.checked());
		assertFalse(((UMXTabBarItem) act.getControl("t1")).checked());
		assertEquals("2", tabs.getProperty("selectedIndex"));
		assertEquals(2, clicked[0]);
		// Element 3 of the script call is the sender's id and element 4 a JSON object whose value
		// is "me" from t2's value attribute.
		JSONArray call = scriptCalls().get(0);
		assertEquals("tabs", call.getString(3));
		assertEquals("me", call.getJSONObject(4).get("value"));

		// the plain tab bar: its items are check buttons, the bar reports the checked one
		UMTabBar old = (UMTabBar) act.getControl("old");
		// Before any click the plain bar reports an empty string, not an index.
		assertEquals("", old.getProperty("selectedIndex"));
		act.getControl("o1").performClick();
		assertEquals("1", old.getProperty("selectedIndex"));
	}
}
