package com.galnovex.uap.um.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A script's call reaches native code and the window's page context follows. */
@RunWith(RobolectricTestRunner.class)
public class PageContextTest {

	private TestWindowActivity open() {
		return Robolectric.buildActivity(TestWindowActivity.class).setup().get();
	}

	@Test
	public void scriptCallChangesContextAndBoundControlsFollow() throws Exception {
		TestWindowActivity act = open();
		String result = ServiceInvoker.run(act, "UMCtx.setValue", "{\"expr\":\"user.name\",\"value\":\"Ann\"}");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", result);
		assertEquals("Ann", act.getUMContext().getString("user.name"));
		assertEquals("Ann", act.parseExpr("#{user.name}"));
		assertEquals("Ann", act.txtName.getText().toString());
		assertEquals("Ann", act.lblGreeting.getText().toString());
		assertEquals("Ann", ServiceInvoker.run(act, "UMCtx.getValue", "{\"expr\":\"#{user.name}\"}"));

		act.txtName.setText("Bob");
		act.dataCollect();
		assertEquals("Bob", act.getUMContext().getString("user.name"));

		act.setUMContext(new JSONObject("{\"user\":{\"name\":\"Cy\"}}").toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Cy", act.txtName.getText().toString());
		assertEquals("Cy", act.lblGreeting.getText().toString());
	}

	@Test
	public void serviceAliasFromServicesXmlAndActionsReachTheWindow() {
		TestWindowActivity act = open();
		// "setValue" is an alias in assets/configure/services.xml for UMCtx.setValue
		ServiceInvoker.run(act, "setValue", "{\"expr\":\"total\",\"value\":\"12\"}");
		assertEquals("12", act.getUMContext().getString("total"));

		// a plain action name dispatches to the window's actionXxx method
		act.run("action:save", new com.galnovex.uap.um.base.UMEventArgs(act, "from", "button"));
		assertEquals("save:button", act.lastAction);

		// an unknown service comes back as an error text, not an exception
		String err = ServiceInvoker.run(act, "UMCtx.noSuchMethod", "{}");
		assertEquals(true, err.startsWith("没有找到方法 - UMCtx.noSuchMethod"));
	}
}
