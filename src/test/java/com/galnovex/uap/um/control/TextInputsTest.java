package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.TestWindowActivity;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text, password, number and text-area boxes show, edit and collect their value. */
@RunWith(RobolectricTestRunner.class)
public class TextInputsTest {

	private TestWindowActivity open() {
		return Robolectric.buildActivity(TestWindowActivity.class).setup().get();
	}

	@Test
	public void boxesShowEditAndCollectTheirValue() {
		TestWindowActivity act = open();
		final List<String> inputs = new ArrayList<String>();
		UMPassword pwd = (UMPassword) ThirdControl.createControl(new UMPassword(act), 1275785001,
				new String[] { "width", "fill", "maxlength", "4", "bindfield", "user.pwd" });
		pwd.setup();
		act.viewPage.addView(pwd);
		pwd.setEvent("oninput", new OnEventListener() {
			public void onEvent(View sender, UMEventArgs args) {
				inputs.add(args.getString("oldvalue") + ">" + args.getString("newvalue"));
			}
		});
		// a longer value is cut to maxlength, the text stays masked
		pwd.setProperty("value", "secret");
		assertEquals("secr", pwd.getText().toString());
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(">secr", inputs.get(inputs.size() - 1));
		act.dataCollect();
		assertEquals("secr", act.getUMContext().getString("user.pwd"));

		// the text box and text area of the window follow the context and give back what is typed
		act.txtName.setText("Ann");
		act.dataCollect();
		assertEquals("Ann", act.getUMContext().getString("user.name"));
		act.lblGreeting.setProperty("value", "line1\nline2");
		assertEquals("line1\nline2", act.lblGreeting.getProperty("value"));
	}

	@Test
	public void numberBoxRoundsToPrecisionAndShowsCurrency() {
		TestWindowActivity act = open();
		UMNumberEdit num = (UMNumberEdit) ThirdControl.createControl(new UMNumberEdit(act), 1275785002,
				new String[] { "width", "fill", "currency", "CNY" });
		num.setProperty("precision", "2");
		num.setProperty("roundtype", "value");
		num.setProperty("value", "1234.5");
		assertEquals("CNY1234.50", num.getText().toString());
		num.setProperty("value", "2.346");
		assertEquals("CNY2.35", num.getText().toString());
		assertEquals("number", num.getProperty("type"));
		assertEquals("2", num.getProperty("precision"));

		// bounds clamp the value; "floor" cuts the extra digits
		UMNumberEdit plain = (UMNumberEdit) ThirdControl.createControl(new UMNumberEdit(act), 1275785003,
				new String[] { "min", "0", "max", "100" });
		plain.setProperty("precision", "1");
		plain.setProperty("roundtype", "floor");
		plain.setProperty("value", "250");
		assertEquals("100.0", plain.getText().toString());
		plain.setProperty("value", "-3");
		assertEquals("0.0", plain.getText().toString());
		plain.setProperty("value", "12.99");
		assertEquals("12.9", plain.getText().toString());

		// disabled and readonly boxes cannot be edited
		plain.setProperty("disabled", "disabled");
		assertFalse(plain.isEnabled());
		assertFalse(plain.isFocusable());
		plain.setProperty("disabled", "");
		plain.setProperty("readonly", "true");
		assertFalse(plain.isEnabled());
	}
}
