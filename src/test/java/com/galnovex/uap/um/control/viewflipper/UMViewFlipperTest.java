/*
 * Checks two paged flippers. The window flipper is built from a description with three labels and
 * viewindex 1, and a 300x200 layout puts it on page 1 with its second dot drawn as current. A left
 * swipe moves it to page 2, moves the current dot with it and logs one onnextflipper call. The
 * SQLite flipper reads u8Table from u8DataBase.db and shows the records after the heading row. A
 * left fling moves it forward one record and a right fling moves it back one.
 */
package com.galnovex.uap.um.control.viewflipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.senders;

import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnovex.uap.um.control.UMViewFlipper;
import com.galnovex.uap.um.control.UMViewFlipperFromSqlite;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A window's paged flipper: the page viewindex names is shown, a fling pages on and fires onnextflipper. */
@RunWith(RobolectricTestRunner.class)
public class UMViewFlipperTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	/**
	 * Exact measure specs followed by layout give the flipper its page width, which the scroll
	 * position and the swipes depend on.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/**
	 * The down time is fixed at 0 and t is the event time, at y 100. A 200-pixel move spread over
	 * 20 ms therefore makes a fast swipe.
	 */
	private static void touch(View v, int action, long t, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, 100, 0));
	}

	@Test
	public void windowFlipperShowsTheIndexedPageAndAFlingPagesOnWithOnnextflipper() throws Exception {
		NWWindowActivity act = window.show("<viewflipper id=\"vf\" viewindex=\"1\" onnextflipper=\"javascript:hit()\">"
				+ "<label id=\"a\" value=\"A\"/><label id=\"b\" value=\"B\"/><label id=\"c\" value=\"C\"/></viewflipper>");
		UMViewFlipper vf = (UMViewFlipper) act.getControl("vf");
		InnerXiaochjViewFlipper pages = (InnerXiaochjViewFlipper) vf.getChildAt(0);
		LinearLayout dots = (LinearLayout) vf.getChildAt(1);
		layout(vf, 300, 200);

		assertEquals(3, pages.getChildCount());
		assertEquals(1, pages.getmCurScreen());
		// scrollX is the page index times the width: 1 x 300 = 300.
		assertEquals(300, pages.getScrollX());
		assertSame(UMViewFlipper.dotcurrent, ((ImageView) dots.getChildAt(1)).getDrawable());
		assertSame(UMViewFlipper.dotothers, ((ImageView) dots.getChildAt(0)).getDrawable());

		// x goes 250, 150, 50 within 20 ms, a leftward swipe that advances one page.
		touch(vf, MotionEvent.ACTION_DOWN, 0, 250);
		touch(vf, MotionEvent.ACTION_MOVE, 10, 150);
		touch(vf, MotionEvent.ACTION_UP, 20, 50);
		assertEquals(2, pages.getmCurScreen());
		assertSame(UMViewFlipper.dotcurrent, ((ImageView) dots.getChildAt(2)).getDrawable());
		// the sender is the flipper's page view, which has no id of the window's
		assertEquals("[UNKNOWN]", senders().toString());
	}

	private static String page(View v) {
		LinearLayout lines = (LinearLayout) ((ScrollView) v).getChildAt(0);
		return ((TextView) lines.getChildAt(1)).getText().toString();
	}

	@Test
	public void sqliteFlipperPagesThroughTheRecordsOnLeftAndRightFlings() throws Exception {
		NWWindowActivity act = window.show("");
		// The database and table names are the ones the flipper opens. The first inserted row is
		// the heading row.
		SQLiteDatabase db = act.openOrCreateDatabase("u8DataBase.db", 0, null);
		db.execSQL("create table u8Table (name text, qty text)");
		db.execSQL("insert into u8Table values ('Name','Qty'),('Tea','2'),('Milk','1')");
		db.close();
		// Created in code with the activity as context, with no description involved. Its first
		// record is shown after the first layout.
		UMViewFlipperFromSqlite vf = new UMViewFlipperFromSqlite(act);
		layout(vf, 300, 200);
		// row 0 holds the headings, the pages are rows 1 and 2
		assertEquals("Qty  2", page(vf.getCurrentView()));

		touch(vf, MotionEvent.ACTION_DOWN, 0, 250);
		touch(vf, MotionEvent.ACTION_MOVE, 10, 150);
		touch(vf, MotionEvent.ACTION_UP, 20, 50);
		// After one left fling the current page holds Milk's record.
		assertEquals("Qty  1", page(vf.getCurrentView()));
		// Laid out again before the second gesture.
		layout(vf, 300, 200);
		// a fling to the right goes back one record
		touch(vf, MotionEvent.ACTION_DOWN, 100, 50);
		touch(vf, MotionEvent.ACTION_MOVE, 110, 150);
		touch(vf, MotionEvent.ACTION_UP, 120, 250);
		assertEquals("Qty  2", page(vf.getCurrentView()));
		// Two page views are held after both flings.
		assertEquals(2, vf.getChildCount());
	}
}
