/*
 * Checks that switch, checkbox, radio group and toggle button controls built from window markup
 * change state on touch or click, raise their onchange script and write their bound field, and
 * that a context write moves them back without raising onchange. Each test builds a window through
 * the DynamicWindow rule and reads the senders and script calls it recorded, by position. The
 * shared markup binds each control to its own field, some by dotted path such as flags.wifi, so
 * one context write reaches all of them. Readonly and disabled states, a toggle group that keeps
 * one item on, and a radio group built from a JSON datasource are covered too.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.scriptCalls;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.senders;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switches, checkboxes, radio groups and toggle buttons: state, onchange and bound fields. */
@RunWith(RobolectricTestRunner.class)
public class SwitchCheckRadioToggleTest {
	/**
	 * The rule turns markup into a window through show, and its senders and scriptCalls lists are
	 * what the assertions index into.
	 */
	@Rule
	public DynamicWindow window = new DynamicWindow();

	/**
	 * The switch and checkbox share one onchange script, so only the sender order tells them
	 * apart; the toggle button's value "dark" is what its field receives when on, and texton and
	 * textoff are its two labels.
	 */
	private static final String WINDOW = "<div id=\"col\">"
			+ "<switch id=\"sw\" bindfield=\"flags.wifi\" onchange=\"javascript:hit()\"/>"
			+ "<checkbox id=\"cb\" bindfield=\"flags.agree\" onchange=\"javascript:hit()\"/>"
			+ "<radiogroup id=\"rg\" bindfield=\"size\"><radio id=\"ra\" value=\"s\" content=\"Small\"/>"
			+ "<radio id=\"rb\" value=\"l\" content=\"Large\"/></radiogroup>"
			+ "<togglebutton id=\"tb\" bindfield=\"mode\" value=\"dark\" texton=\"ON\" textoff=\"OFF\"/>"
			+ "<togglebuttongroup id=\"tg\"><togglebutton id=\"ta\"/><togglebutton id=\"tz\"/></togglebuttongroup></div>";

	private NWWindowActivity open() throws Exception {
		return window.show(WINDOW);
	}

	@Test
	public void touchChangesStateFiresOnchangeAndWritesTheBoundField() throws Exception {
		NWWindowActivity act = open();
		XJSON ctx = act.getUMContext();

		UMSwitch sw = (UMSwitch) act.getControl("sw");
		// A down followed by an up is what turns the switch on; one event alone is not sent by any
		// test here.
		touch(sw, MotionEvent.ACTION_DOWN);
		touch(sw, MotionEvent.ACTION_UP);
		assertTrue(sw.isOn());
		// The switch raises the first onchange, so it is sender 0 and the checkbox later becomes
		// sender 1.
		assertEquals("sw", senders().get(0));
		// The fifth element of a script call is a JSON object; for the switch its value is "on",
		// while the bound field receives "true".
		assertEquals("on", scriptCalls().get(0).getJSONObject(4).get("value"));
		assertEquals("true", ctx.getString("flags.wifi"));

		UMCheckbox cb = (UMCheckbox) act.getControl("cb");
		cb.performClick();
		assertEquals("true", cb.getProperty("checked"));
		assertEquals("cb", senders().get(1));
		assertEquals("true", ctx.getString("flags.agree"));

		UMRadioButton rb = (UMRadioButton) act.getControl("rb");
		// The radio's content attribute becomes its text, but a click writes its value "l" into
		// size, not that text.
		assertEquals("Large", rb.getText().toString());
		rb.performClick();
		assertTrue(rb.isChecked());
		assertEquals("l", ctx.getString("size"));

		UMToggleButton tb = (UMToggleButton) act.getControl("tb");
		assertEquals("OFF", tb.getText().toString());
		tb.performClick();
		assertTrue(tb.isOn());
		assertEquals("ON", tb.getText().toString());
		assertEquals("dark", ctx.getString("mode"));
		// Clicking again turns the toggle off and clears mode to the empty string, unlike the
		// checkbox, which collects "false".
		tb.performClick();
		assertFalse(tb.isOn());
		assertEquals("", ctx.getString("mode"));
	}

	@Test
	public void checkingAnotherRadioRaisesTheGroupsOnchangeButBindingDoesNot() throws Exception {
		NWWindowActivity nw = window.show("<radiogroup id=\"rg\" bindfield=\"size\" onchange=\"javascript:sized()\">"
				+ "<radio id=\"ra\" value=\"s\" content=\"Small\"/><radio id=\"rb\" value=\"l\" content=\"Large\"/></radiogroup>");
		// The window's container is a WebView; its last loaded URL is kept so the later equality
		// check shows that binding the context loaded nothing, meaning no script ran.
		WebView core = (WebView) nw.getContainer().getView();
		String loaded = shadowOf(core).getLastLoadedUrl();
		nw.setUMContext("{\"size\":\"s\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((UMRadioButton) nw.getControl("ra")).isChecked());
		assertEquals(loaded, shadowOf(core).getLastLoadedUrl());

		// Only this user click on the other radio raises the group's onchange; the call's second
		// element is the script and its fifth carries the chosen value "l".
		nw.getControl("rb").performClick();
		JSONArray call = DynamicWindow.scriptCall(nw);
		assertEquals("javascript:sized()", call.getString(1));
		assertEquals("l", call.getJSONObject(4).getString("value"));
		assertEquals("l", nw.getUMContext().getString("size"));
	}

	@Test
	public void boundFieldsSetTheControlsAndCollectReadsThemBack() throws Exception {
		NWWindowActivity act = open();
		// The switch's field holds "on" rather than "true" and still turns it on; nested objects
		// reach the dotted bindfields.
		act.setUMContext("{\"flags\":{\"wifi\":\"on\",\"agree\":\"true\"},\"size\":\"l\",\"mode\":\"dark\"}");
		shadowOf(Looper.getMainLooper()).idle();

		UMSwitch sw = (UMSwitch) act.getControl("sw");
		UMCheckbox cb = (UMCheckbox) act.getControl("cb");
		UMRadioGroup rg = (UMRadioGroup) act.getControl("rg");
		UMToggleButton tb = (UMToggleButton) act.getControl("tb");
		assertTrue(sw.isOn());
		assertTrue(cb.isChecked());
		// Compares view ids: the group reports the id of the radio whose value matched "l".
		assertEquals(act.getControl("rb").getId(), rg.getCheckedRadioButtonId());
		assertTrue(tb.isOn());
		// setting a bound control from its field fires no onchange
		assertTrue(senders().isEmpty());

		// an unknown value selects no radio button; collecting writes the state back
		act.setUMContext("{\"size\":\"xl\",\"mode\":\"light\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// -1 is RadioGroup's id for no checked button, which an unknown value like "xl" leaves.
		assertEquals(-1, rg.getCheckedRadioButtonId());
		assertFalse(tb.isOn());
		act.dataCollect();
		XJSON ctx = act.getUMContext();
		// Off is written differently per control: "" for a radio group with nothing checked and an
		// untoggled button, "true" and "false" for the switch and checkbox.
		assertEquals("", ctx.getString("size"));
		assertEquals("", ctx.getString("mode"));
		assertEquals("true", ctx.getString("flags.wifi"));
		assertEquals("false", ctx.getString("flags.agree"));
	}

	@Test
	public void readonlyAndDisabledControlsIgnoreTouchAndGroupsKeepOneOn() throws Exception {
		NWWindowActivity act = open();
		UMSwitch sw = (UMSwitch) act.getControl("sw");
		// Readonly makes the switch report disabled as "true", and the touch pair then neither
		// turns it on nor raises onchange.
		sw.setProperty("readonly", "true");
		touch(sw, MotionEvent.ACTION_DOWN);
		touch(sw, MotionEvent.ACTION_UP);
		assertFalse(sw.isOn());
		assertEquals("true", sw.getProperty("disabled"));
		assertTrue(senders().isEmpty());

		UMRadioGroup rg = (UMRadioGroup) act.getControl("rg");
		// Disabling the group disables each of its radio children.
		rg.setProperty("disabled", "disabled");
		assertFalse(act.getControl("ra").isEnabled());
		assertFalse(act.getControl("rb").isEnabled());

		UMToggleButton a = (UMToggleButton) act.getControl("ta");
		UMToggleButton b = (UMToggleButton) act.getControl("tz");
		// Inside a toggle group, turning b on turns a off, and clicking b again leaves it on, so
		// the group never ends with no item on.
		a.performClick();
		assertTrue(a.isOn());
		b.performClick();
		assertTrue(b.isOn());
		assertFalse(a.isOn());
		b.performClick();
		assertTrue(b.isOn());
	}

	@Test
	public void radioGroupFromDataSourceWithTitleCheckedAndDisabledItems() throws Exception {
		// Each datasource item gives a radio's value and content; checked "1" and disabled "1"
		// mark the preselected and the unusable item.
		NWWindowActivity act = window.show("<div id=\"col\"><radiogrouplinear id=\"rl\" text=\"Size\" horizontal=\"true\" datasource='"
				+ "{\"radiogroup\":[{\"value\":\"s\",\"content\":\"S\"},{\"value\":\"m\",\"content\":\"M\",\"checked\":\"1\"},"
				+ "{\"value\":\"l\",\"content\":\"L\",\"disabled\":\"1\"}]}'/></div>");
		UMRadioGroupLinear rl = (UMRadioGroupLinear) act.getControl("rl");
		// The text attribute becomes a UMTextView title as child 0, and the radio group itself is
		// child 1.
		assertEquals("Size", ((UMTextView) rl.getChildAt(0)).getText().toString());
		UMRadioGroup group = (UMRadioGroup) rl.getChildAt(1);
		assertEquals(LinearLayout.HORIZONTAL, group.getOrientation());
		assertEquals(3, group.getChildCount());
		assertEquals(group.getChildAt(1).getId(), group.getCheckedRadioButtonId());
		assertEquals("M", ((UMRadioButton) group.getChildAt(1)).getText().toString());
		assertTrue(group.getChildAt(0).isEnabled());
		assertFalse(group.getChildAt(2).isEnabled());
	}

	/**
	 * Sends the event straight to onTouchEvent at (40,10) with equal down and event times, so
	 * callers must pass DOWN before UP to make a tap.
	 */
	private static void touch(UMSwitch sw, int action) {
		long t = SystemClock.uptimeMillis();
		sw.onTouchEvent(MotionEvent.obtain(t, t, action, 40, 10, 0));
	}
}
