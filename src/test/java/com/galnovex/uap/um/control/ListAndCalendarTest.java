/*
 * Drives the list and calendar controls of dynamic windows with touch events and direct callback
 * calls, then reads which controller script the window asked to run. listWindow builds a list
 * whose inner div is the row template, binds rows from the window context and lays the list out;
 * every list test starts from it. List script calls are read through DynamicWindow.scriptCall,
 * where element 1 is the action and element 4 the argument object, while the calendar test reads
 * hit() arguments through calls and last.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.calls;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.control.calendar.MonthlyCalendarView;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list control in a dynamic window (one row per element, onitemclick) and the month calendar (event days, day and month events). */
@RunWith(RobolectricTestRunner.class)
public class ListAndCalendarTest {

	/**
	 * Runs the tasks waiting on the main looper; the tests call it after changing the context or
	 * the calendar data and before reading views.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Rule
	public DynamicWindow window = new DynamicWindow();

	/** A dynamic window with a list whose row is the div inside it; its events call the controller script. */
	private NWWindowActivity listWindow(String rows) throws Exception {
		NWWindowActivity act = window.show("<listview id=\"lstRows\" width=\"fill\" height=\"300\" bindfield=\"rows\" linedelshow=\"true\""
				+ " onitemclick=\"javascript:pick()\" onitemdelete=\"javascript:remove()\""
				+ " onuprefresh=\"javascript:reload()\" ondownrefresh=\"javascript:more()\">"
				+ "<div id=\"row\" height=\"40\" layout=\"hbox\"><input id=\"txtName\" height=\"40\" bindfield=\"name\"/>"
				+ "<label id=\"lblQty\" bindfield=\"qty\"/></div>"
				+ "</listview>");
		// The rows array goes under the key rows, the list's bindfield; each element's name and
		// qty fill the row fields with those bindfields.
		act.setUMContext("{\"rows\":[" + rows + "]}");
		idle();
		// An explicit layout gives the list a 480 by 300 area so it creates child views for
		// getChildAt to find.
		act.getControl("lstRows").layout(0, 0, 480, 300);
		return act;
	}

	@Test
	public void listShowsOneRowPerElementAndTappingARowFiresOnitemclick() throws Exception {
		NWWindowActivity act = listWindow("{\"name\":\"Ann\",\"qty\":1},{\"name\":\"Bob\",\"qty\":2},{\"name\":\"Cy\",\"qty\":3}");
		UMListViewBase list = (UMListViewBase) act.getControl("lstRows");
		assertEquals("pull-to-refresh header, three rows, load-more footer", 5, list.getCount());
		for (int i = 0; i < 3; i++) {
			// Row views follow the header, so data row i is child i plus the header count.
			View row = list.getChildAt(i + list.getHeaderViewsCount());
			assertEquals(new String[] { "Ann", "Bob", "Cy" }[i],
					((TextView) row.findViewById(act.getControlId("txtName"))).getText().toString());
			assertEquals("a label binds as the input does", String.valueOf(i + 1),
					((TextView) row.findViewById(act.getControlId("lblQty"))).getText().toString());
		}

		// Child 2 is the second data row (header at 0, Ann at 1, Bob at 2); its id 1 is reported
		// as rowindex 1, the zero-based row number.
		list.performItemClick(list.getChildAt(2), 2, 1);
		JSONArray call = DynamicWindow.scriptCall(act);
		assertEquals("javascript:pick()", call.getString(1));
		assertEquals(1, call.getJSONObject(4).getInt("rowindex"));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Presses at y 10, moves down in 10-pixel steps from 20 to the target, then lifts there; a
	 * target of 100 sends nine moves, and 340 reaches past the list's 300-pixel height.
	 */
	private static void pull(View list, int to) {
		touch(list, MotionEvent.ACTION_DOWN, 50, 10);
		for (int y = 20; y <= to; y += 10) {
			touch(list, MotionEvent.ACTION_MOVE, 50, y);
		}
		touch(list, MotionEvent.ACTION_UP, 50, to);
	}

	@Test
	public void swipingARowRevealsItsDeleteButtonWhichFiresOnitemdeleteForThatRow() throws Exception {
		NWWindowActivity act = listWindow("{\"name\":\"Ann\"},{\"name\":\"Bob\"}");
		UMListViewBase list = (UMListViewBase) act.getControl("lstRows");
		// Child 2 is the second data row, Bob, which is rowindex 1.
		ViewGroup row = (ViewGroup) list.getChildAt(2);
		float y = row.getTop() + 5;
		touch(list, MotionEvent.ACTION_DOWN, 10, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 200, y);
		assertEquals("the touched row becomes the current row", "1", list.getProperty("rowindex"));
		// The swipe shifts the row's child 1 to the right.
		assertTrue(row.getChildAt(1).getTranslationX() > 0);

		row.findViewById(UMListViewBase.BUTTONVIEW).performClick();
		JSONArray call = DynamicWindow.scriptCall(act);
		assertEquals("javascript:remove()", call.getString(1));
		assertEquals(1, call.getJSONObject(4).getInt("rowindex"));
		list.setProperty("listreset", "true");
		assertEquals(0f, row.getChildAt(1).getTranslationX(), 0f);
	}

	@Test
	public void pullingDownFiresOnuprefreshAndTheFooterFiresOndownrefresh() throws Exception {
		NWWindowActivity act = listWindow("{\"name\":\"Ann\"},{\"name\":\"Bob\"}");
		UMListViewBase list = (UMListViewBase) act.getControl("lstRows");
		// The window's container is a WebView; an unchanged last loaded URL is taken as no script
		// having run.
		WebView core = (WebView) act.getContainer().getView();
		String loaded = shadowOf(core).getLastLoadedUrl();
		// a short pull springs back without refreshing
		pull(list, 100);
		assertEquals(loaded, shadowOf(core).getLastLoadedUrl());
		pull(list, 340);
		assertEquals("javascript:reload()", DynamicWindow.scriptCall(act).getString(1));

		View footer = list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		JSONArray call = DynamicWindow.scriptCall(act);
		assertEquals("javascript:more()", call.getString(1));
		assertTrue(call.getJSONObject(4).has("listbinder"));
	}

	/**
	 * Scans the month's children for a visible cell whose date text equals the day, skipping
	 * hidden cells with the same number; a missing day fails the test.
	 */
	private static View cell(MonthlyCalendarView month, int day) {
		for (int i = 0; i < month.getChildCount(); i++) {
			View c = month.getChildAt(i);
			TextView n = (TextView) c.findViewById(R.id.layout_dayitem_date);
			if (n != null && c.getVisibility() == View.VISIBLE && String.valueOf(day).equals(n.getText().toString())) {
				return c;
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	private static MonthlyCalendarView middleMonth(UMHRCalendarView cal, Calendar month) {
		// The month view's id is the year times 13 plus the zero-based Calendar month, so the test
		// relies on the calendar giving its month views ids by the same formula.
		return (MonthlyCalendarView) cal.findViewById(month.get(Calendar.YEAR) * 13 + month.get(Calendar.MONTH));
	}

	@Test
	public void calendarShowsEventDaysAndFiresDayAndMonthEvents() throws Exception {
		NWWindowActivity act = window.show("<calendar id=\"cal\" onmonthchanged=\"javascript:hit()\" ondaychanged=\"javascript:hit()\"/>");
		UMHRCalendarView cal = (UMHRCalendarView) act.getControl("cal");
		Calendar now = Calendar.getInstance();
		String thisMonth = new SimpleDateFormat("yyyy-MM").format(now.getTime());
		// The event day is the 6th unless today is the 6th, then the 7th, so its cell is never
		// today's; being one digit it follows a 0, giving yyyy-MM-06 or yyyy-MM-07.
		int eventDay = now.get(Calendar.DAY_OF_MONTH) == 6 ? 7 : 6;

		// the window answers the month request with the month's event days
		cal.CalendarDataParser("{\"CalendarData\":[{\"day\":\"" + thisMonth + "-0" + eventDay
				+ "\",\"ishaveevents\":\"Y\",\"ishaveexpired\":\"N\"}]}");
		idle();
		View dot = cell(middleMonth(cal, now), eventDay).findViewById(R.id.layout_dayitem_detail_pic);
		assertEquals(R.drawable.lightspot, shadowOf(dot.getBackground()).getCreatedFromResId());
		// By this point a day event has reported a calendarcurrDate that starts with today's date.
		JSONObject day = DynamicWindow.last("hit");
		assertTrue(day.getString("calendarcurrDate"),
				day.getString("calendarcurrDate").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(now.getTime())));

		// moving on to the next month asks for its range
		int seen = calls("hit").size();
		cal.onLongScroll(false);
		idle();
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		String nextMonth = new SimpleDateFormat("yyyy-MM").format(next.getTime());
		JSONObject month = calls("hit").get(seen);
		// The month event's range runs from day 01 at midnight to the month's actual last day,
		// e.g. 30 for a 30-day month or 28 or 29 for February.
		assertEquals(nextMonth + "-01 00:00:00", month.getString("calendarbegindate"));
		assertEquals(nextMonth + "-" + next.getActualMaximum(Calendar.DAY_OF_MONTH), month.getString("calendarenddate"));

		// tapping the 15th of the shown month
		seen = calls("hit").size();
		// The cell's layout margins give its position in the month view; clicking one pixel inside
		// its top-left corner lands on the 15th.
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) cell(middleMonth(cal, next), 15).getLayoutParams();
		cal.onAreaClick(at.leftMargin + 1, at.topMargin + 1);
		// A picked day is reported with the time 23:59:59.
		assertEquals(nextMonth + "-15 23:59:59", calls("hit").get(seen).getString("calendarcurrDate"));
	}
}
