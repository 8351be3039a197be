/*
 * Checks the scroll view's programmatic scrolling and its horizontal wrapper, and the search
 * control's search event, saved history and two-way binding. open wraps each body in a div before
 * showing it. Scrolling is animated, so scrolled advances the main looper and calls computeScroll
 * before any position is read.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.scriptCalls;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.time.Duration;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scroll view scrolls as its attributes say; the search box searches and keeps a history. */
@RunWith(RobolectricTestRunner.class)
public class ScrollSearchTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	private NWWindowActivity open(String body) throws Exception {
		return window.show("<div id=\"col\">" + body + "</div>");
	}

	/** The scroll runs animated, a step each frame it draws: its last step. */
	private static void scrolled(UMScrollView sv) {
		// One second of looper time lets the animation run out; the closing computeScroll applies
		// its final position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sv.computeScroll();
	}

	@Test
	public void scrollViewScrollsToTheEndAndWrapsForTwoWayScrolling() throws Exception {
		NWWindowActivity act = open("<scrollview id=\"sv\" width=\"fill\" height=\"100\" hscrollenabled=\"auto\">"
				+ "<div id=\"content\" width=\"fill\" height=\"1000\"/></scrollview>");
		UMScrollView sv = (UMScrollView) act.getControl("sv");
		// With hscrollenabled auto the content is wrapped in a HorizontalScrollView inside the
		// vertical one, one level below the scroll view.
		assertTrue(sv.getChildAt(0) instanceof HorizontalScrollView);
		assertSame(act.getControl("content"), ((HorizontalScrollView) sv.getChildAt(0)).getChildAt(0));

		sv.setProperty("scrollTo", "end");
		scrolled(sv);
		// The end is the content height minus the view height: 1000 - 100 = 900.
		assertEquals(900, sv.getScrollY());
		sv.setProperty("scrollTo", "start");
		scrolled(sv);
		assertEquals(0, sv.getScrollY());
	}

	@Test
	public void searchBoxFiresOnsearchKeepsHistoryAndFillsTheField() throws Exception {
		NWWindowActivity act = open("<search id=\"q\" placeholder=\"Find\" onsearch=\"javascript:hit()\" bindfield=\"kw\"/>");
		UMSearchControl q = (UMSearchControl) act.getControl("q");
		EditText box = (EditText) q.findViewById(0x00010001);
		assertEquals("Find", box.getHint().toString());

		q.setKeyword("apple");
		// The search fires as the keyboard's search action on the inner box.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		JSONArray call = scriptCalls().get(0);
		// the sender is the search's inner box, which has no id of the window's
		assertEquals("NULL", call.getString(3));
		assertEquals("apple", call.getJSONObject(4).get("searchtext"));
		String history = act.getSharedPreferences("search_history_file", Context.MODE_PRIVATE)
				.getString("searchNWWindowActivity", "");
		// Each search is stored followed by a comma, so one search for apple gives apple,.
		assertEquals("apple,", history);

		// dataCollect copies the box text into the context under the bindfield kw.
		act.dataCollect();
		assertEquals("apple", act.getUMContext().getString("kw"));
		act.setUMContext("{\"kw\":\"pear\"}");
		// The context change reaches the box only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pear", q.getKeyword());
	}
}
