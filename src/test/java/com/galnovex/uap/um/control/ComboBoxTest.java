/*
 * Checks the combo box built from select markup, filled either from option children or from a
 * datasource JSON attribute. The tests cover which options are counted, the preselected entry, the
 * row text style, the onchange script call made on a user selection, the bound field written on
 * data collection, silent selection from the context, and readonly stopping the drop-down.
 * DynamicWindow.scriptCalls() records the script calls that onchange produces.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.scriptCalls;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.util.List;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

/** The combo box: options, selection, onchange and its bound field. */
@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	/**
	 * Each select is wrapped in a div so it sits in a layout as in a real window.
	 */
	private NWWindowActivity open(String select) throws Exception {
		return window.show("<div id=\"col\">" + select + "</div>");
	}

	@Test
	public void optionsShowAndPickingOneFiresOnchangeAndFillsTheField() throws Exception {
		// The disabled option is left out, leaving two entries, and selected="selected" makes
		// Rome, position 1 with value "2", the initial choice.
		NWWindowActivity act = open("<select id=\"city\" font-size=\"14\" color=\"#000000\" bindfield=\"city\" onchange=\"javascript:hit()\">"
				+ "<option value=\"1\" content=\"Oslo\"/><option value=\"2\" content=\"Rome\" selected=\"selected\"/>"
				+ "<option value=\"3\" content=\"Hidden\" disabled=\"disabled\"/></select>");
		UMComboBox combo = (UMComboBox) act.getControl("city");
		assertEquals(2, combo.getCount());
		assertEquals("2", combo.getSelectedValue());
		assertEquals(1, combo.getSelectedItemPosition());
		assertEquals("Rome", combo.getSelectedText());
		TextView shown = (TextView) combo.getSelectedView();
		assertEquals("Rome", shown.getText().toString());
		// font-size 14 gives a 14-pixel text size at the test's density of 1.
		assertEquals(14f, shown.getTextSize(), 0.01f);
		// Robolectric's spinner reports the preselection at once, where a device reports it at layout
		int before = scriptCalls().size();

		combo.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		List<JSONArray> calls = scriptCalls().subList(before, scriptCalls().size());
		// One selection must fire onchange exactly once.
		assertEquals(1, calls.size());
		// In the recorded call, element 3 is the control's id and element 4 carries the chosen
		// value under "comboxvalue".
		assertEquals("city", calls.get(0).getString(3));
		assertEquals("1", calls.get(0).getJSONObject(4).get("comboxvalue"));
		// Collecting data writes the selected value into the bound field city.
		act.dataCollect();
		assertEquals("1", act.getUMContext().getString("city"));
	}

	@Test
	public void boundValueSelectsSilentlyAndReadonlyBlocksOpening() throws Exception {
		// The options come from the datasource attribute's select array, each with a value and
		// content.
		NWWindowActivity act = open("<select id=\"city\" bindfield=\"city\" onchange=\"javascript:hit()\""
				+ " datasource='{\"select\":[{\"value\":\"a\",\"content\":\"A\"},{\"value\":\"b\",\"content\":\"B\"}]}'/>");
		UMComboBox combo = (UMComboBox) act.getControl("city");
		assertEquals(2, combo.getCount());
		// without font-size and color the rows keep the platform's look
		assertEquals("A", ((TextView) combo.getSelectedView()).getText().toString());

		// A context value selects the matching entry, position 1 for "b", without firing onchange,
		// so scriptCalls stays empty.
		act.setUMContext("{\"city\":\"b\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, combo.getSelectedItemPosition());
		assertEquals("b", combo.getSelectedValue());
		assertTrue(scriptCalls().isEmpty());
		// an unknown value leaves the selection
		act.setUMContext("{\"city\":\"zz\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("b", combo.getSelectedValue());

		// readonly: a click opens no drop-down list
		combo.setProperty("readonly", "true");
		// The click is still reported as handled, but no drop-down list opens.
		assertTrue(combo.performClick());
		assertNull(ShadowListPopupWindow.getLatestListPopupWindow());
		combo.setProperty("readonly", "false");
		combo.performClick();
		// Once readonly is cleared, a click opens the list popup.
		assertNotNull(ShadowListPopupWindow.getLatestListPopupWindow());
	}
}
