/*
 * Builds text-style boxes from window markup and checks that setting a value goes through each
 * box's own rules: maxlength cutting, masking, number rounding, bounds and currency, padding, and
 * enabled state. It also checks that dataCollect copies box values into their bindfield in the
 * context. DynamicWindow.USER is markup that supplies the txtName and lblGreeting controls used in
 * the first test.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.last;

import android.text.method.PasswordTransformationMethod;

import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text, password, number and text-area boxes show, edit and collect their value. */
@RunWith(RobolectricTestRunner.class)
public class TextInputsTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void boxesShowEditAndCollectTheirValue() throws Exception {
		NWWindowActivity act = window.show(DynamicWindow.USER
				+ "<password id=\"pwd\" width=\"fill\" maxlength=\"4\" bindfield=\"user.pwd\" oninput=\"javascript:typed()\"/>");
		UMPassword pwd = (UMPassword) act.getControl("pwd");
		// a longer value is cut to maxlength, the text stays masked
		pwd.setProperty("value", "secret");
		// maxlength 4 cuts secret to secr.
		assertEquals("secr", pwd.getText().toString());
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Setting the value raised oninput with an empty oldvalue and a newvalue of secr; joining
		// them as >secr checks both at once.
		JSONObject input = last("typed");
		assertEquals(">secr", input.getString("oldvalue") + ">" + input.getString("newvalue"));
		// The bound field changes only after dataCollect.
		act.dataCollect();
		assertEquals("secr", act.getUMContext().getString("user.pwd"));

		// the text box and text area of the window follow the context and give back what is typed
		((UMTextbox) act.getControl("txtName")).setText("Ann");
		act.dataCollect();
		assertEquals("Ann", act.getUMContext().getString("user.name"));
		UMTextArea lblGreeting = (UMTextArea) act.getControl("lblGreeting");
		lblGreeting.setProperty("value", "line1\nline2");
		assertEquals("line1\nline2", lblGreeting.getProperty("value"));
	}

	@Test
	public void boxWithAKeyboardOffsetTakesTheFocusAndEachPaddingGiven() throws Exception {
		// padding 6px sets every side, then padding-left and padding-bottom replace theirs. Read
		// as left, top, right, bottom, this gives 20 6 6 9.
		NWWindowActivity act = window.show("<input id=\"txtOffset\" width=\"fill\" KeyBoardOffset=\"50\""
				+ " padding=\"6px\" padding-left=\"20px\" padding-bottom=\"9px\"/>");
		UMTextbox txtOffset = (UMTextbox) act.getControl("txtOffset");
		// A box with a keyboard offset must still accept focus.
		assertTrue(txtOffset.requestFocus());
		assertTrue(txtOffset.isFocused());
		// the padding and then each side given over it
		assertEquals("20 6 6 9", txtOffset.getPaddingLeft() + " " + txtOffset.getPaddingTop() + " "
				+ txtOffset.getPaddingRight() + " " + txtOffset.getPaddingBottom());
	}

	@Test
	public void numberBoxRoundsToPrecisionAndShowsCurrency() throws Exception {
		NWWindowActivity act = window.show("<number id=\"num\" width=\"fill\" currency=\"CNY\"/><number id=\"plain\" min=\"0\" max=\"100\"/>");
		UMNumberEdit num = (UMNumberEdit) act.getControl("num");
		num.setProperty("precision", "2");
		num.setProperty("roundtype", "value");
		// roundtype value rounds to nearest at 2 places and the currency code is prefixed: 1234.5
		// shows CNY1234.50, and 2.346 shows CNY2.35.
		num.setProperty("value", "1234.5");
		assertEquals("CNY1234.50", num.getText().toString());
		num.setProperty("value", "2.346");
		assertEquals("CNY2.35", num.getText().toString());
		assertEquals("number", num.getProperty("type"));
		assertEquals("2", num.getProperty("precision"));

		// bounds clamp the value; "floor" cuts the extra digits
		UMNumberEdit plain = (UMNumberEdit) act.getControl("plain");
		plain.setProperty("precision", "1");
		plain.setProperty("roundtype", "floor");
		// max 100 caps 250, and min 0 raises -3. floor at 1 place turns 12.99 into 12.9, where
		// rounding would give 13.0.
		plain.setProperty("value", "250");
		assertEquals("100.0", plain.getText().toString());
		plain.setProperty("value", "-3");
		assertEquals("0.0", plain.getText().toString());
		plain.setProperty("value", "12.99");
		assertEquals("12.9", plain.getText().toString());
		// an empty value clears the box
		plain.setProperty("value", "");
		assertEquals("", plain.getText().toString());

		// disabled and readonly boxes cannot be edited
		plain.setProperty("disabled", "disabled");
		assertFalse(plain.isEnabled());
		assertFalse(plain.isFocusable());
		// Clearing disabled but setting readonly still leaves the box not enabled.
		plain.setProperty("disabled", "");
		plain.setProperty("readonly", "true");
		assertFalse(plain.isEnabled());
	}
}
