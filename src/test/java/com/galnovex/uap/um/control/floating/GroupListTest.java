/*
 * Builds a grouplist and an azgrouplist from markup whose first child div is the group row and
 * whose second is the child row. Both are filled through setUMContext with JSON in which bindfield
 * names the group array and each group's child array. Measure, layout, draw and real touch events
 * make the list create and handle its rows. Item clicks, header taps and refreshes are checked
 * through index 4 of scriptCall and its script text, and the A-Z side bar, floating header and
 * off-screen row access through list positions and the rows on screen.
 */
package com.galnovex.uap.um.control.floating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.list.XListItemView;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.runtime.UMJS;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a dynamic window: the grouped list bound through GroupListBinder, and the A-Z list whose side bar jumps to a letter. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

	/**
	 * Runs work posted to the main looper, such as the list update after setUMContext.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends one event with a fresh timestamp through dispatchTouchEvent, so the view's listeners
	 * and children see it as they would on a device.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the on-screen row for a group header (child below 0) or for a child. The packed
	 * position becomes a flat position, minus the first visible one, because getChildAt counts
	 * only laid-out rows. A row scrolled off screen is therefore not reached.
	 */
	private static View rowAt(ExpandableListView list, int group, int child) {
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
	}

	@Rule
	public DynamicWindow window = new DynamicWindow();

	/** A dynamic window with this list tag; its first div is the group row, the second the child row. */
	private NWWindowActivity listWindow(String tag, String attributes) throws Exception {
		return window.show("<" + tag + " id=\"lst\" width=\"fill\" height=\"300\" onitemclick=\"javascript:pick()\" " + attributes + ">"
				+ "<div id=\"groupRow\" height=\"40\"><input id=\"groupName\" height=\"40\" bindfield=\"name\"/></div>"
				+ "<div id=\"itemRow\" height=\"40\"><input id=\"itemName\" height=\"40\" bindfield=\"name\"/></div>"
				+ "</" + tag + ">");
	}

	@Test
	public void groupedListShowsItsGroupsFiresOnitemclickAndRefreshesOnPull() throws Exception {
		// groups,items names the array of groups and, inside each group, its array of children.
		NWWindowActivity act = listWindow("grouplist", "bindfield=\"groups,items\" onuprefresh=\"javascript:reload()\" ondownrefresh=\"javascript:more()\"");
		act.setUMContext("{\"groups\":[{\"name\":\"Fruit\",\"items\":[{\"name\":\"Apple\"},{\"name\":\"Pear\"}]},"
				+ "{\"name\":\"Nuts\",\"items\":[{\"name\":\"Pecan\"}]}]}");
		idle();
		UMFloatingExpandListViewBase list = (UMFloatingExpandListViewBase) act.getControl("lst");
		// Layout at 480x300 turns the visible rows into children so that rowAt can reach them.
		list.layout(0, 0, 480, 300);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("pull header, 2 groups expanded with 3 children, footer", 7, list.getCount());
		assertEquals("Nuts", text(rowAt(list, 1, -1), act.getControlId("groupName")));
		assertEquals("Pecan", text(rowAt(list, 1, 0), act.getControlId("itemName")));

		rowAt(list, 1, 0).performClick();
		// Index 4 of the script call holds the click arguments; group 1, child 0 is Pecan.
		JSONObject hit = DynamicWindow.scriptCall(act).getJSONObject(4);
		assertEquals(1, hit.getInt("groupindex"));
		assertEquals(0, hit.getInt("childindex"));

		// pulling down past the threshold at the top of the list fires onuprefresh
		touch(list, MotionEvent.ACTION_DOWN, 50, 10);
		// Moves in 10 px steps from 20 down to 340, a 330 px drag that is longer than the 300 px
		// list.
		for (int y = 20; y <= 340; y += 10) {
			touch(list, MotionEvent.ACTION_MOVE, 50, y);
		}
		touch(list, MotionEvent.ACTION_UP, 50, 340);
		assertEquals("javascript:reload()", DynamicWindow.scriptCall(act).getString(1));

		// with the pull header hidden the footer still loads more
		list.setProperty("visibleRefresh", "false");
		list.mFooterView.performClick();
		assertEquals("javascript:more()", DynamicWindow.scriptCall(act).getString(1));
	}

	@Test
	public void sideBarLetterSelectsTheFirstEntryOfThatLetterWhoseHeaderFloatsAndTapsWhenScrolledPast() throws Exception {
		// The letters A, B and C split the side bar into three equal bands.
		NWWindowActivity act = listWindow("azgrouplist", "bindfield=\"people,items\" indexdatasource='[\"A\",\"B\",\"C\"]'");
		AZGroupList az = (AZGroupList) act.getControl("lst");
		// Builds three groups, A, B and C, with five children each: A0 to A4, and so on.
		StringBuilder people = new StringBuilder("{\"people\":[");
		for (char c = 'A'; c <= 'C'; c++) {
			people.append(c == 'A' ? "" : ",").append("{\"name\":\"").append(c).append("\",\"items\":[");
			for (int i = 0; i < 5; i++) {
				people.append(i == 0 ? "" : ",").append("{\"name\":\"").append(c).append(i).append("\"}");
			}
			people.append("]}");
		}
		act.setUMContext(people.append("]}").toString());
		idle();
		// Measuring before layout gives the side bar and the list their sizes, so bar.getHeight()
		// below is real.
		az.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		az.layout(0, 0, 480, 300);

		// The side bar is found among the AZGroupList's children by its type.
		SideBar bar = null;
		for (int i = 0; i < az.getChildCount(); i++) {
			if (az.getChildAt(i) instanceof SideBar) {
				bar = (SideBar) az.getChildAt(i);
			}
		}
		// the middle third of the bar is "B"
		touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f);
		UMFloatingExpandListViewBase list = az.getListView();
		// The list is measured and laid out again so that the jump to B is applied before its
		// position is read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 300);
		// The first visible row is B's header, group 1.
		assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)),
				list.getFirstVisiblePosition());
		// Each group's JSON carries a section with its letter.
		assertEquals("B", ((JSONObject) list.getExpandableListAdapter().getGroup(1)).getString("section"));

		// scrolled a little further, the "B" header is pushed off the top and floats there
		final View[] floating = new View[1];
		// The listener keeps the last view reported as the floating header.
		list.setOnScrollFloatingGroupListener(new FloatingExpandableBaseListView.OnScrollFloatingGroupListener() {
			@Override
			public void onScrollFloatingGroupListener(View view, int type, int distanceToTop) {
				floating[0] = view;
			}
		});
		// Scrolling 20 px pushes B's header off the top, and the draw call makes the list report
		// its floating header.
		list.scrollListBy(20);
		list.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
		assertEquals(1, ((XListItemView) floating[0]).getmGroupIndex());
		// and a tap on it is a tap on that group's header
		touch(list, MotionEvent.ACTION_DOWN, 50, 5);
		touch(list, MotionEvent.ACTION_UP, 50, 5);
		JSONObject hit = DynamicWindow.scriptCall(act).getJSONObject(4);
		assertEquals(1, hit.getInt("groupindex"));
		// A childindex of -1 marks a tap on a header rather than on a child.
		assertEquals(-1, hit.getInt("childindex"));

		// a script that reads or fills a control of a row scrolled off screen finds nothing there
		UMEventArgs read = new UMEventArgs(act);
		read.put("controlId", "lst");
		read.put("groupindex", 2);
		read.put("childindex", 4);
		read.put("childcontrolId", "itemName");
		read.put("propertyname", "value");
		// Group 2, child 4 (C4) is off screen, so the property read returns an empty text.
		assertEquals("", UMJS.getListProperty(read));
		// Filling that off-screen row changes nothing on screen: group 1's header still reads B.
		az.setProperty("itemsource", "{\"groupindex\":2,\"childindex\":4,\"row\":[{\"controlid\":\"itemName\",\"value\":\"C9\"}]}");
		assertEquals("B", text(rowAt(list, 1, -1), act.getControlId("groupName")));
	}
}
