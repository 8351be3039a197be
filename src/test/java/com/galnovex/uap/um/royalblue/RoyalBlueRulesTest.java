/*
 * Tests the order layer that builds views and runs actions. CRTOrder.createControl maps a tag name
 * to a control class and registers its id with the window. Orders added under a function name are
 * replayed by runFunction into one view tree, and the onload events they raise are collected on
 * the window until executed. ACTOrder merges its parameters into the event arguments and calls its
 * method. Setting a DynamicView's value rebuilds the window from a description, or shows the error
 * text in its place.
 */
package com.galnovex.uap.um.royalblue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.DynamicView;
import com.galnovex.uap.um.control.UMNumberEdit;
import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.control.XRelativeLayout;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.royalblue.base.RBFunction;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.royalblue.order.ACTOrder;
import com.galnovex.uap.um.royalblue.order.CRTOrder;
import com.galnovex.uap.um.royalblue.order.EventObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tag map, the orders that build views and run actions, and errors in descriptions. */
@RunWith(RobolectricTestRunner.class)
public class RoyalBlueRulesTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	/**
	 * Reads the strings as key/value pairs. A trailing key without a value is dropped because the
	 * loop needs i + 1 < length.
	 */
	private static UMAttributeSet attrs(String... kv) {
		UMAttributeSet a = new UMAttributeSet();
		for (int i = 0; i + 1 < kv.length; i += 2)
			a.put(kv[i], kv[i + 1]);
		return a;
	}

	/**
	 * Reads the text of the body's first child, which is where a description error is shown.
	 */
	private static String shown(DynamicView body) {
		return ((TextView) body.getChildAt(0)).getText().toString();
	}

	@Test
	public void tagsMapToTheControlsInTheBuildAndOthersAreReported() throws Exception {
		NWWindowActivity act = window.show("");
		// Tag names are matched without regard to case ("Div", "TEXT"). Both "text" and "input"
		// style tags give a UMTextbox.
		assertTrue(CRTOrder.createControl(act, "window", "w") instanceof UMWindow);
		assertTrue(CRTOrder.createControl(act, "Div", "d") instanceof XRelativeLayout);
		assertTrue(CRTOrder.createControl(act, "textarea", "m") instanceof UMTextArea);
		assertTrue(CRTOrder.createControl(act, "number", "n") instanceof UMNumberEdit);
		View t = CRTOrder.createControl(act, "TEXT", "t");
		assertTrue(t instanceof UMTextbox);
		// The created view's id is registered under the given name, so the window can look it up.
		assertEquals(t.getId(), act.getControlId("t"));
		try {
			CRTOrder.createControl(act, "blink", "b");
			fail();
		} catch (RoyalBlueException e) {
			assertTrue(e.getMessage().contains("blink"));
		}
		// A failed creation registers nothing, so the lookup returns 0.
		assertEquals(0, act.getControlId("b"));
	}

	@Test
	public void functionsBuildOneTreeAndActionsRunWithTheirParameters() throws Exception {
		NWWindowActivity act = window.show("");
		// The function holds three orders: a div r as the root (no parent), a text c placed under
		// r, and an action init.
		act.addFunctionOrder("row", new CRTOrder("div", "r", null, attrs("width", "fill")));
		act.addFunctionOrder("row", new CRTOrder("text", "c", "r", attrs("value", "x", "onload", "action:init")));
		act.addFunctionOrder("row", new ACTOrder("init", "UMCtx.setValue", params("expr", "a", "value", "1")));
		View row = act.runFunction("row");
		assertTrue(row instanceof XRelativeLayout);
		UMTextbox cell = (UMTextbox) ((XRelativeLayout) row).getChildAt(0);
		assertEquals("x", cell.getText().toString());

		// onload of a control is a window event: collected, run through the registered action
		EventObject load = act.getEventCollection("onload").get(0);
		assertEquals(cell, load.getSender());
		load.execute(act);
		assertEquals("1", act.getUMContext().getString("a"));
		// given arguments are overwritten by the action's parameters; without method it only sets them
		UMEventArgs args = new UMEventArgs(act, "value", "2");
		new ACTOrder("only", "", params("value", "3")).execute(act, args, null);
		assertEquals("3", args.getString("value"));
		assertEquals("1", act.getUMContext().getString("a"));

		// one root per function, children only under containers, and a function must exist
		act.addFunctionOrder("two", new CRTOrder("text", "a1", null, null));
		act.addFunctionOrder("two", new CRTOrder("text", "a2", null, null));
		act.addFunctionOrder("leaf", new CRTOrder("text", "b1", null, null));
		act.addFunctionOrder("leaf", new CRTOrder("text", "b2", "b1", null));
		for (String f : new String[] { "two", "leaf", "none" }) {
			try {
				act.runFunction(f);
				fail(f);
			} catch (RoyalBlueException e) {
				assertTrue(e.getMessage().length() > 0);
			}
		}
	}

	/**
	 * Same pairing rule as attrs, but fills a plain map for ACTOrder.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void descriptionErrorsAreShownInPlaceOfTheWindow() throws Exception {
		NWWindowActivity act = window.show("");
		// the window's body, which builds it from its description
		DynamicView body = (DynamicView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		// The unknown tag blink is reported, even though it is nested inside a div.
		body.setProperty("value", "<window><div layout=\"relative\"><blink id=\"x\"/></div></window>");
		assertTrue(shown(body).contains("blink"));
		// The unclosed text tag is shown as a plain TextView, not a textbox, and its control a is
		// never registered.
		body.setProperty("value", "<window><text id=\"a\"></window>");
		assertTrue(body.getChildAt(0) instanceof TextView && !(body.getChildAt(0) instanceof UMTextbox));
		assertEquals(null, act.getControl("a"));

		// a good description replaces the error; text content is the value, @{...} unknown is ""
		body.setProperty("value", "<window><input id=\"a\" type=\"text\" hint=\"@{nope}\">typed</input></window>");
		UMTextbox a = (UMTextbox) ((UMWindow) body.getChildAt(0)).getChildAt(0);
		assertEquals("typed", a.getText().toString());
		// The body holds only the window: the earlier error view has been replaced, not kept
		// beside it.
		assertEquals(1, body.getChildCount());
		// a window event naming an action the description does not define is reported
		act.addActivityEvent(a, "OnResume", "action:missing", null);
		act.getEventCollection("onresume").get(0).execute(act);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("action:missing"));
	}
}
