/*
 * Checks the page context of a window holding a name box bound to user.name and a greeting showing
 * #{user.name}. A service call through ServiceInvoker writes the context, and once the main looper
 * idles both controls show the value. dataCollect copies an edited box back into the context, and
 * a whole new context set with setUMContext updates both controls again. The second test covers a
 * service alias, a named action whose save call carries its arguments, and the error text returned
 * for an unknown method.
 */
package com.galnovex.uap.um.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A script's call reaches native code and the window's page context follows. */
@RunWith(RobolectricTestRunner.class)
public class PageContextTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void scriptCallChangesContextAndBoundControlsFollow() throws Exception {
		NWWindowActivity act = window.show(DynamicWindow.USER);
		UMTextbox txtName = (UMTextbox) act.getControl("txtName");
		UMTextArea lblGreeting = (UMTextArea) act.getControl("lblGreeting");
		// The parameters are a JSON text with the dotted path and the value. The returned text is
		// checked to be empty.
		String result = ServiceInvoker.run(act, "UMCtx.setValue", "{\"expr\":\"user.name\",\"value\":\"Ann\"}");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", result);
		assertEquals("Ann", act.getUMContext().getString("user.name"));
		assertEquals("Ann", act.parseExpr("#{user.name}"));
		assertEquals("Ann", txtName.getText().toString());
		assertEquals("Ann", lblGreeting.getText().toString());
		assertEquals("Ann", ServiceInvoker.run(act, "UMCtx.getValue", "{\"expr\":\"#{user.name}\"}"));

		// Here dataCollect is the step that copies the edited box into user.name.
		txtName.setText("Bob");
		act.dataCollect();
		assertEquals("Bob", act.getUMContext().getString("user.name"));

		// The nested object gives the same user.name path as the dotted expression.
		act.setUMContext(new JSONObject("{\"user\":{\"name\":\"Cy\"}}").toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Cy", txtName.getText().toString());
		assertEquals("Cy", lblGreeting.getText().toString());
	}

	@Test
	public void serviceAliasFromServicesXmlAndActionsReachTheWindow() throws Exception {
		NWWindowActivity act = window.show("<action id=\"save\" method=\"javascript:save()\"/>");
		// "setValue" is an alias in assets/configure/services.xml for UMCtx.setValue
		ServiceInvoker.run(act, "setValue", "{\"expr\":\"total\",\"value\":\"12\"}");
		assertEquals("12", act.getUMContext().getString("total"));

		// a plain action name runs the description's action of that name
		act.run("action:save", new com.galnovex.uap.um.base.UMEventArgs(act, "from", "button"));
		assertEquals("button", DynamicWindow.last("save").getString("from"));

		// an unknown service comes back as an error text, not an exception
		String err = ServiceInvoker.run(act, "UMCtx.noSuchMethod", "{}");
		// Only the prefix is checked, so the text may carry more after the method name.
		assertEquals(true, err.startsWith("没有找到方法 - UMCtx.noSuchMethod"));
	}
}
