package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scroll view scrolls as its attributes say; the search box searches and keeps a history. */
@RunWith(RobolectricTestRunner.class)
public class ScrollSearchTest {

	private ControlWindowActivity open(String body) {
		ControlWindowActivity act = Robolectric.buildActivity(ControlWindowActivity.class).setup().get();
		act.show("<window id=\"w\"><div id=\"col\">" + body + "</div></window>");
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	@Test
	public void scrollViewScrollsToTheEndAndWrapsForTwoWayScrolling() {
		ControlWindowActivity act = open("<scrollview id=\"sv\" width=\"fill\" height=\"100\" hscrollenabled=\"auto\">"
				+ "<div id=\"content\" width=\"fill\" height=\"1000\"/></scrollview>");
		UMScrollView sv = (UMScrollView) act.getControl("sv");
		assertTrue(sv.getChildAt(0) instanceof HorizontalScrollView);
		assertSame(act.getControl("content"), ((HorizontalScrollView) sv.getChildAt(0)).getChildAt(0));

		sv.setProperty("scrollTo", "end");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(900, sv.getScrollY());
		sv.setProperty("scrollTo", "start");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, sv.getScrollY());
	}

	@Test
	public void searchBoxFiresOnsearchKeepsHistoryAndFillsTheField() throws Exception {
		ControlWindowActivity act = open("<search id=\"q\" placeholder=\"Find\" onsearch=\"action:hit\" bindfield=\"kw\"/>");
		UMSearchControl q = (UMSearchControl) act.getControl("q");
		EditText box = (EditText) q.findViewById(0x00010001);
		assertEquals("Find", box.getHint().toString());

		q.setKeyword("apple");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertSame(box, act.senders.get(0));
		assertTrue(act.args.get(0), act.args.get(0).contains("\"searchtext\":\"apple\""));
		String history = act.getSharedPreferences("search_history_file", Context.MODE_PRIVATE)
				.getString("searchControlWindowActivity", "");
		assertEquals("apple,", history);

		act.dataCollect();
		assertEquals("apple", act.getUMContext().getString("kw"));
		act.setUMContext("{\"kw\":\"pear\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pear", q.getKeyword());
	}
}
