package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.senders;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovex.uap.um.control.calendar.UMDateTimeDialog;
import com.galnovex.uap.um.control.wheeldate.NumericWheelAdapter;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wheel date-time dialog, the single wheel picker column, and the wheel's rules. */
@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	/**
	 * This is a pre-order, depth-first walk, so list order follows the view tree. The tests rely
	 * on that to pick year, month and day by index.
	 */
	private static <T extends View> void collect(View root, Class<T> type, List<T> out) {
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				collect(((ViewGroup) root).getChildAt(i), type, out);
			}
		}
	}

	/** A slow finger drag by dy pixels (no fling), then the snap animation runs out. */
	private static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = 10, y = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The drag is split into two moves so that the wheel tracks it step by step.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		// Holding still for 600 ms before lifting drops the velocity, so no fling starts.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y + dy, 0));
		// One second lets the snap animation finish before the current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void dateTimeDialogShowsTheTextInItsWheelsAndConfirmWritesTheText() throws Exception {
		// The dialog reads its starting value from this label's text, using the format given in
		// the map.
		NWWindowActivity act = window.show("<label id=\"text\" value=\"2024-01-31 08:30:05\"/>");
		TextView text = (TextView) act.getControl("text");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("format", "yyyy-MM-dd HH:mm:ss");
		UMDateTimeDialog dialog = new UMDateTimeDialog(act, UMDateTimeDialog.DialogType.canSelectAll, text,
				null, map, UMDateTimeDialog.DATETIME_STYLE);
		dialog.show();
		// The main looper is drained so the dialog's wheels exist before they are collected.
		shadowOf(Looper.getMainLooper()).idle();

		View content = dialog.getWindow().getDecorView();
		List<UMViewWheelView> wheels = new ArrayList<UMViewWheelView>();
		collect(content, UMViewWheelView.class, wheels);
		// Six wheels in tree order: year, month, day, hour, minute, second.
		assertEquals(6, wheels.size());
		UMViewWheelView year = wheels.get(0), month = wheels.get(1), day = wheels.get(2);
		assertEquals("2024", year.getAdapter().getItem(year.getCurrentItem()));
		// Months are zero-based: January is 0. Day 31 is index 30.
		assertEquals(0, month.getCurrentItem());
		assertEquals(30, day.getCurrentItem());
		assertEquals("05", wheels.get(5).getAdapter().getItem(wheels.get(5).getCurrentItem()));

		// February: the day wheel shrinks to 29 days (leap year) and day 31 falls back to the 1st;
		// a plain year gives 28
		month.setCurrentItem(1);
		// February 2024 has 29 days. Day 31 does not fit and falls back to index 0, not to day 29.
		assertEquals(29, day.getAdapter().getItemsCount());
		assertEquals(0, day.getCurrentItem());
		// Stepping back to 2023, a non-leap year, leaves 28 days.
		year.setCurrentItem(year.getCurrentItem() - 1);
		assertEquals(28, day.getAdapter().getItemsCount());
		// Index 9 is day 10, and wheel 3 at index 23 is hour 23.
		day.setCurrentItem(9);
		wheels.get(3).setCurrentItem(23);

		List<UMButton> buttons = new ArrayList<UMButton>();
		collect(content, UMButton.class, buttons);
		UMButton confirm = null;
		for (UMButton b : buttons) {
			// The button is found by its localised label, not by its position.
			if (act.getString(com.galnovex.uap.db.R.string.confirm).equals(b.getText().toString())) {
				confirm = b;
			}
		}
		confirm.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Minute 30 and second 05 are kept from the original text.
		assertEquals("2023-02-10 23:30:05", text.getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickerShowsItsValueAndAFinishedScrollFiresAndCollectsTheNewItem() throws Exception {
		// The picker sits in a 300-high div so the wheel has height to scroll.
		NWWindowActivity act = window.show("<div id=\"col\" height=\"300\"><picker id=\"pk\" height=\"300\" bindfield=\"choice\""
				+ " datasource='[\"x\",\"y\",\"z\"]' value=\"y\" onselectedchange=\"javascript:hit()\"/></div>");
		UMCustomPickerItem picker = (UMCustomPickerItem) act.getControl("pk");
		UMViewWheelView wheel = picker.getPickerItem();
		// value "y" is index 1. The bound field is filled without firing onselectedchange.
		assertEquals(1, wheel.getCurrentItem());
		assertEquals("y", act.getUMContext().getString("choice"));
		assertTrue(senders().isEmpty());

		// dragging up by a bit more than one item moves to the next one and snaps there
		drag(wheel, -wheel.TEXT_SIZE * 2 * 1.3f);
		// One item is taken as TEXT_SIZE * 2 pixels. A 1.3-item upward drag moves forward by one
		// and snaps.
		assertEquals(2, wheel.getCurrentItem());
		// the sender is the picker's wheel, which has no id of the window's
		assertEquals("[UNKNOWN]", senders().toString());
		assertEquals("z", act.getUMContext().getString("choice"));

		// a field set from the context moves the wheel; collecting reads it back
		act.setUMContext("{\"choice\":\"x\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, wheel.getCurrentItem());
		act.dataCollect();
		assertEquals("x", act.getUMContext().getString("choice"));
	}

	@Test
	public void wheelWrapsOnlyWhenCyclicAndFormatsItsNumbers() throws Exception {
		NWWindowActivity act = window.show("<div id=\"col\" height=\"300\"><picker id=\"pk\" width=\"200\" height=\"300\"/></div>");
		// "%02d" pads 7 to "07". Index 60 is past max 59, so it gives null, and the longest item
		// is 2 characters.
		NumericWheelAdapter minutes = new NumericWheelAdapter(0, 59, "%02d");
		assertEquals("07", minutes.getItem(7));
		assertNull(minutes.getItem(60));
		assertEquals(2, minutes.getMaximumLength());
		// With no format, index 1 counted from min 8 is "9".
		assertEquals("9", new NumericWheelAdapter(8, 10).getItem(1));

		// the picker's wheel (which the picker makes cyclic)
		UMViewWheelView wheel = ((UMCustomPickerItem) act.getControl("pk")).getPickerItem();
		wheel.setAdapter(minutes);
		// The picker made this wheel cyclic, so that has to be turned off here first.
		wheel.setCyclic(false);
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new com.galnovex.uap.um.control.wheeldate.OnWheelChangedListener() {
			public void onChanged(UMViewWheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// not cyclic: an index out of range is refused and a drag stops at the first item
		wheel.setCurrentItem(60);
		// 60 is outside 0..59, so the wheel stays at 0.
		assertEquals(0, wheel.getCurrentItem());
		// A 2.4-item downward drag from the first item cannot move past it, so no change event
		// fires.
		drag(wheel, wheel.TEXT_SIZE * 2 * 2.4f);
		assertEquals(0, wheel.getCurrentItem());
		assertTrue(changes.isEmpty());

		// cyclic: going above the first item wraps to the last, both by index and by dragging
		wheel.setCyclic(true);
		// A 1.3-item downward drag from 0 wraps to the last item, 59.
		drag(wheel, wheel.TEXT_SIZE * 2 * 1.3f);
		assertEquals(59, wheel.getCurrentItem());
		// 61 wraps over 60 items to 1.
		wheel.setCurrentItem(61);
		assertEquals(1, wheel.getCurrentItem());
		// Each move is reported once, as old>new.
		assertEquals("[0>59, 59>1]", changes.toString());
	}
}
