package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

/** The combo box: options, selection, onchange and its bound field. */
@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {

	private ControlWindowActivity open(String select) {
		ControlWindowActivity act = Robolectric.buildActivity(ControlWindowActivity.class).setup().get();
		act.show("<window id=\"w\"><div id=\"col\">" + select + "</div></window>");
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	@Test
	public void optionsShowAndPickingOneFiresOnchangeAndFillsTheField() {
		ControlWindowActivity act = open("<select id=\"city\" font-size=\"14\" color=\"#000000\" bindfield=\"city\" onchange=\"action:hit\">"
				+ "<option value=\"1\" content=\"Oslo\"/><option value=\"2\" content=\"Rome\" selected=\"selected\"/>"
				+ "<option value=\"3\" content=\"Hidden\" disabled=\"disabled\"/></select>");
		UMComboBox combo = (UMComboBox) act.getControl("city");
		assertEquals(2, combo.getCount());
		assertEquals("2", combo.getSelectedValue());
		assertEquals(1, combo.getSelectedItemPosition());
		assertEquals("Rome", combo.getSelectedText());
		TextView shown = (TextView) combo.getSelectedView();
		assertEquals("Rome", shown.getText().toString());
		assertEquals(14f, shown.getTextSize(), 0.01f);
		// Robolectric's spinner reports the preselection at once, where a device reports it at layout
		act.senders.clear();
		act.args.clear();

		combo.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, act.senders.size());
		assertSame(combo, act.senders.get(0));
		assertTrue(act.args.get(0), act.args.get(0).contains("\"comboxvalue\":\"1\""));
		act.dataCollect();
		assertEquals("1", act.getUMContext().getString("city"));
	}

	@Test
	public void boundValueSelectsSilentlyAndReadonlyBlocksOpening() throws Exception {
		ControlWindowActivity act = open("<select id=\"city\" bindfield=\"city\" onchange=\"action:hit\""
				+ " datasource='{\"select\":[{\"value\":\"a\",\"content\":\"A\"},{\"value\":\"b\",\"content\":\"B\"}]}'/>");
		UMComboBox combo = (UMComboBox) act.getControl("city");
		assertEquals(2, combo.getCount());
		// without font-size and color the rows keep the platform's look
		assertEquals("A", ((TextView) combo.getSelectedView()).getText().toString());

		act.setUMContext("{\"city\":\"b\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, combo.getSelectedItemPosition());
		assertEquals("b", combo.getSelectedValue());
		assertTrue(act.senders.isEmpty());
		// an unknown value leaves the selection
		act.setUMContext("{\"city\":\"zz\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("b", combo.getSelectedValue());

		// readonly: a click opens no drop-down list
		combo.setProperty("readonly", "true");
		assertTrue(combo.performClick());
		assertNull(ShadowListPopupWindow.getLatestListPopupWindow());
		combo.setProperty("readonly", "false");
		combo.performClick();
		assertNotNull(ShadowListPopupWindow.getLatestListPopupWindow());
	}
}
