/*
 * Drives the date and time controls of a window that the DynamicWindow rule builds from markup,
 * under Robolectric. Clicking a box opens an AlertDialog; the test finds its DatePicker or
 * TimePicker with find, sets a value and presses the positive button through confirm. It then
 * checks the box text, the bound context field and the oldvalue/newvalue arguments of the onchange
 * script. Inline pickers are checked through their value property, the month grid through the
 * drawable resource each day cell was created from, and DateFormatUtil through direct conversions.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.calls;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.control.calendar.DayEventCountVO;
import com.galnovex.uap.um.control.calendar.MonthlyCalendarView;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.util.DateFormatUtil;

import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Date and time boxes open their picker and write the pick back; inline pickers; month grid. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeControlsTest {
	/**
	 * The rule supplies show, which turns markup into a window activity, and the calls and
	 * scriptCall lookups the tests read script arguments from.
	 */
	@Rule
	public DynamicWindow window = new DynamicWindow();

	/**
	 * Depth-first search in child order that returns the first view under root, root included,
	 * that is an instance of type, or null when there is none. A dialog view holding only a
	 * TimePicker gives null for DatePicker.class, which the time test relies on.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Presses the positive button of the latest dialog, then idles the main looper so that work
	 * posted by the click runs before the caller's asserts. Call it only after changing the
	 * picker.
	 */
	private static AlertDialog confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void dateBoxOpensPickerAndWritesTheChosenDateBack() throws Exception {
		// The value is shown in format yyyy-MM-dd, while the bound field and the onchange
		// arguments carry the full yyyy-MM-dd HH:mm:ss text, as the asserts below show.
		NWWindowActivity act = window.show("<date id=\"date\" width=\"fill\" bindfield=\"order.date\" format=\"yyyy-MM-dd\""
				+ " value=\"2024-05-06\" onchange=\"javascript:changed()\"/>");
		UMDateEdit date = (UMDateEdit) act.getControl("date");
		assertEquals("2024-05-06", date.getText().toString());

		date.performClick();
		// Idling lets the dialog opened by the click exist before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = find(shadowOf(dialog).getView(), DatePicker.class);
		assertEquals(2024, picker.getYear());
		// DatePicker months are 0-based, so May is 4, and updateDate(2024, 6, 1) below picks July
		// 1.
		assertEquals(4, picker.getMonth());
		assertNull("a date box shows no time picker", find(shadowOf(dialog).getView(), TimePicker.class));
		picker.updateDate(2024, 6, 1);
		confirm();

		assertEquals("2024-07-01", date.getText().toString());
		// The context gets the picked day with a midnight time, not the display text.
		assertEquals("2024-07-01 00:00:00", act.getUMContext().getString("order.date"));
		JSONObject args = calls("changed").get(0);
		assertEquals("2024-05-06 00:00:00", args.getString("oldvalue"));
		assertEquals("2024-07-01 00:00:00", args.getString("newvalue"));
		// The value property answers in the display format, unlike the bound field.
		assertEquals("2024-07-01", date.getProperty("value"));

		// a long press clears the date and the bound field
		date.performLongClick();
		assertEquals("", date.getText().toString());
		assertEquals("", act.getUMContext().getString("order.date"));
		// Clearing raised onchange a second time.
		assertEquals(2, calls("changed").size());

		// a value with a time shows its date, and a long press still clears the bound field
		date.setProperty("value", "2024-08-09 10:30:00");
		assertEquals("2024-08-09", date.getText().toString());
		date.performLongClick();
		assertEquals("", act.getUMContext().getString("order.date"));
	}

	@Test
	public void timeBoxKeepsTheDateOfItsValueAndInlinePickersRaiseOnchange() throws Exception {
		// The time box starts from a full date and time, but its format HH:mm shows only 08:30.
		// The date part survives a pick, as the oldvalue and newvalue checks show.
		NWWindowActivity act = window.show("<time id=\"time\" bindfield=\"order.time\" value=\"2024-05-06 08:30\" format=\"HH:mm\""
				+ " onchange=\"javascript:changed()\"/><timepicker id=\"tpk\" width=\"fill\" format=\"HH:mm\" bindfield=\"order.at\"/>"
				+ "<timepicker id=\"pm\" timestyle=\"PM\"/><time id=\"plain\" bindfield=\"order.plain\" format=\"HH:mm\"/>");
		UMTimeEdit time = (UMTimeEdit) act.getControl("time");
		assertEquals("08:30", time.getText().toString());
		assertEquals("time", time.getProperty("type"));

		time.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNull("a time box shows no date picker", find(shadowOf(dialog).getView(), DatePicker.class));
		TimePicker tp = find(shadowOf(dialog).getView(), TimePicker.class);
		tp.setHour(9);
		tp.setMinute(15);
		confirm();

		assertEquals("09:15", time.getText().toString());
		// Only the hour and minute change: 08:30 becomes 09:15 on the same day, 2024-05-06.
		assertEquals("2024-05-06 08:30:00", calls("changed").get(0).getString("oldvalue"));
		assertEquals("2024-05-06 09:15:00", calls("changed").get(0).getString("newvalue"));
		assertEquals("2024-05-06 09:15:00", act.getUMContext().getString("order.time"));

		// a bound box without onchange writes its pick to the context too
		act.getControl("plain").performClick();
		tp = find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), TimePicker.class);
		tp.setHour(10);
		tp.setMinute(5);
		confirm();
		// With no starting value there is no date to keep, so the stored text carries 0000-00-00
		// ahead of the picked 10:05.
		assertEquals("0000-00-00 10:05:00", act.getUMContext().getString("order.plain"));

		// the inline time picker reports its value in its format
		UMTimePicker tpk = (UMTimePicker) act.getControl("tpk");
		tpk.setDate("07:45");
		// The seconds are not fixed, so only 07:45: and two digits are matched; the message shows
		// the actual value if the match fails.
		assertTrue(tpk.getProperty("value"), tpk.getProperty("value").matches("07:45:\\d\\d"));
		// dataCollect copies control values into the context, which is where order.at is read
		// from.
		act.dataCollect();
		assertTrue(act.getUMContext().getString("order.at").startsWith("07:45:"));

		// a 12-hour picker takes its style before any hour and keeps an afternoon hour
		UMTimePicker pm = (UMTimePicker) act.getControl("pm");
		// Hour 15 on a picker styled PM comes back as 15, not 3, and the value starts with 15:.
		pm.setProperty("hour", "15");
		assertEquals("15", pm.getProperty("hour"));
		assertTrue(pm.getProperty("value"), pm.getProperty("value").startsWith("15:"));
	}

	@Test
	public void inlineDatePickerWritesThePickToItsBoundFieldAndRaisesOnchange() throws Exception {
		// The markup month 5 is May, so the value reads 2024-05-06, while updateDate below takes
		// the 0-based 11 for December.
		NWWindowActivity nw = window.show("<datepicker id=\"day\" width=\"fill\" bindfield=\"order.day\""
				+ " year=\"2024\" month=\"5\" day=\"6\" onchange=\"javascript:picked()\"/>");
		// A context entry named date is set first to show that the picker's write reaches only its
		// own bindfield, order.day.
		nw.getUMContext().setValue("date", "keep-me");
		UMDatePicker dp = (UMDatePicker) nw.getControl("day");
		assertEquals("2024-05-06", dp.getProperty("value"));
		dp.updateDate(2024, 11, 31);
		assertEquals("2024-12-31", dp.getProperty("value"));
		// Index 4 of the array returned by scriptCall holds an object carrying the bound field
		// with the new day.
		assertEquals("2024-12-31", DynamicWindow.scriptCall(nw).getJSONObject(4).getString("order.day"));
		assertEquals("2024-12-31", nw.getUMContext().getString("order.day"));
		assertEquals("keep-me", nw.getUMContext().getString("date"));
	}

	@Test
	public void monthGridMarksEventDays() throws Exception {
		NWWindowActivity act = window.show("");
		MonthlyCalendarView month = new MonthlyCalendarView(act, 40);
		month.setMonth(2024, 4); // May 2024 starts on a Wednesday
		// setMonth and setMonthScheduleinfo take a 0-based month: 4 is May, matching the 2024-05
		// day texts.
		DayEventCountVO busy = new DayEventCountVO();
		busy.setDay("2024-05-06");
		busy.setIshaveevents("Y");
		busy.setIshaveexpired("N");
		DayEventCountVO expired = new DayEventCountVO();
		// This day text has a time part, so the asserts also show that day texts with and without
		// a time both land on their day.
		expired.setDay("2024-05-07 00:00:00");
		expired.setIshaveevents("N");
		expired.setIshaveexpired("Y");
		month.setMonthScheduleinfo(Arrays.asList(busy, expired), 2024, 4);

		// Day 6 has events and nothing expired, giving lightspot. Day 7 has only expired events,
		// giving graylightpot.
		assertEquals(R.drawable.lightspot, markOf(month, "6", R.id.layout_dayitem_detail_pic));
		assertEquals(R.drawable.graylightpot, markOf(month, "7", R.id.layout_dayitem_detail_pic));

		// text-and-icon cells show the message and the dot
		month.setDayItemStyle(MonthlyCalendarView.MODEL_TEXTICON);
		busy.setMessage("Meeting room");
		// Setting the data again after the style change rebuilds the cells in the text-and-icon
		// style.
		month.setMonthScheduleinfo(Arrays.asList(busy), 2024, 4);
		View cell = cell(month, "6");
		// Only the first word of the message, Meeting, is expected in the detail text.
		assertEquals("Meeting", ((android.widget.TextView) cell.findViewById(R.id.layout_dayitem_detail)).getText().toString());
		View dot = cell.findViewById(R.id.layout_dayitem_rounddot);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(R.drawable.lightspot, shadowOf(dot.getBackground()).getCreatedFromResId());
	}

	/**
	 * Returns the child cell whose day-number text equals day. Only visible cells count, so a
	 * hidden cell carrying the same number is passed over. A missing day fails with an
	 * AssertionError naming it.
	 */
	private static View cell(MonthlyCalendarView month, String day) {
		for (int i = 0; i < month.getChildCount(); i++) {
			View c = month.getChildAt(i);
			android.widget.TextView n = (android.widget.TextView) c.findViewById(R.id.layout_dayitem_date);
			if (n != null && c.getVisibility() == View.VISIBLE && day.equals(n.getText().toString())) {
				return c;
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	/**
	 * Returns the drawable resource id that the background of view viewId in that day's cell was
	 * created from. It asserts first that the background exists.
	 */
	private static int markOf(MonthlyCalendarView month, String day, int viewId) {
		View v = cell(month, day).findViewById(viewId);
		assertNotNull(v.getBackground());
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void dateTextsConvertBetweenFormats() {
		// A date alone gains midnight when the target format has a time.
		assertEquals("2024-05-06 00:00:00", DateFormatUtil.formatToString("2024-05-06", "yyyy-MM-dd HH:mm:ss"));
		assertEquals("2024年5月6日", DateFormatUtil.formatToString("2024-05-06 10:30:00", "yyyy年M月d日"));
		assertEquals("10:30:00", DateFormatUtil.formatToString("10:30", "HH:mm:ss"));
		// Single-digit parts are read and padded: 2024-7-1 9:5:3 gives 2024-07-01.
		assertEquals("2024-07-01", DateFormatUtil.formatToString("2024-7-1 9:5:3", "yyyy-MM-dd"));
		// the target format is tried first, so its own texts come back unchanged
		assertEquals("6/5/2024", DateFormatUtil.formatToString("6/5/2024", "d/M/yyyy"));
		// empty stays empty, no format or an unreadable text comes back as it is
		assertEquals("", DateFormatUtil.formatToString("", "HH:mm"));
		assertEquals("2024-05-06", DateFormatUtil.formatToString("2024-05-06", null));
		assertEquals("soon", DateFormatUtil.formatToString("soon", "HH:mm"));
		// only the time matters to pickers that build a date with a 0-based month
		assertEquals("07:45:08", DateFormatUtil.formatToString("2024-0-31 7:45:8", "HH:mm:ss"));
		// formatToData gives null for a text it cannot read.
		assertNull(DateFormatUtil.formatToData("next week", null));
	}
}
