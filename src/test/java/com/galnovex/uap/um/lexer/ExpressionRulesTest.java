/*
 * Pins down the rules the page context relies on. parseExpr resolves #{...} tokens by prefix: res,
 * app, plug, ctl or control, cursor, CONTEXT, element, and plain context paths, innermost token
 * first. Separate tests cover XJSON path reads and writes, how UMEventArgs converts and checks
 * values, how UMAttributeHelper.getSize turns size strings into pixels, and StringFormat's
 * numbered placeholders.
 */
package com.galnovex.uap.um.lexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.core.AndroidInvoker;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.core.nativeweb.NativeWebHelper;
import com.galnovex.uap.um.core.nativeweb.NativeWebProject;
import com.galnovex.uap.um.core.XJSON;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the page context rests on: expression forms, XJSON paths, event arguments, sizes. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionRulesTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void expressionForms() throws Exception {
		// a window opened by another with arguments: they are its plug-in values
		NWWindowActivity first = window.show(DynamicWindow.USER);
		new AndroidInvoker(first).call("UMView.open", "{\"viewid\":\"main\",\"p\":{\"a\":\"x\"},\"q\":\"raw\"}");
		// The second window is created from the exact intent the first one started, so it receives
		// those arguments.
		NWWindowActivity act = DynamicWindow.built(Robolectric.buildActivity(NWWindowActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get());
		// The context now holds a rows array of two objects and i = "1", which the path
		// expressions below read.
		act.setUMContext("{\"rows\":[{\"n\":1},{\"n\":2}],\"i\":\"1\"}", false);
		((TextView) act.getControl("txtName")).setText("typed");

		assertEquals("正在加载数据…", act.parseExpr("#{res.loadingData}"));
		// An unknown resource key resolves to empty text, leaving only the brackets.
		assertEquals("[]", act.parseExpr("[#{res.noSuchString}]"));
		// the project's application id
		assertEquals("demo", act.parseExpr("#{app.applicationid}"));
		assertEquals("x/raw", act.parseExpr("#{plug.p.a}/#{plug.q}"));
		assertEquals("typed", act.parseExpr("#{ctl.txtName.value}"));
		assertEquals("typed", act.parseExpr("#{control.txtName.value}"));
		// A control token with no property after it resolves to empty text.
		assertEquals("", act.parseExpr("#{ctl.txtName}"));
		// innermost first
		assertEquals("2", act.parseExpr("#{rows[#{i}].n}"));
		assertEquals(act.getUMContext().toString(), act.parseExpr("#{CONTEXT}"));
		// in a window of a project, an element token alone gives the project's asset path
		assertEquals(NativeWebHelper.getProject(NativeWebProject.PROJECT_NAME).getAssetPath(),
				act.parseExpr("#{element.maserver}"));

		// A cursor named c walks the rows array. After one call to next, its index is 1.
		// #{cursor.c} gives "rows[1]", which also works inside a context key: "#{cursor.c}.n"
		// reads rows[1].n, which is 2.
		act.createCursor("c", "rows");
		act.getCursor("c").next();
		assertEquals("rows/1/rows[1]", act.parseExpr("#{cursor.c.path}/#{cursor.c.index}/#{cursor.c}"));
		assertEquals("2", act.getUMContext().getString("#{cursor.c}.n"));
		try {
			act.parseExpr("#{cursor.none.index}");
			fail("an unknown cursor must stop the parse");
		} catch (Error expected) {
		}
	}

	@Test
	public void xjsonPaths() throws Exception {
		XJSON json = new XJSON("{\"a\":{\"b\":[{\"c\":1},{\"c\":2}]}}");
		assertEquals("2", json.getString("a.b[1].c"));
		// an index past the end gives an empty object, a missing key an empty string
		assertEquals("{}", json.getValue("a.b[5]").toString());
		assertEquals("", json.getString("a.x"));
		// d does not exist yet, so it is created. a.b[1].c already exists, so its value is
		// replaced.
		json.setValue("d.e", "v");
		json.setValue("a.b[1].c", 3);
		assertEquals("v", json.getString("d.e"));
		assertEquals("3", json.getString("a.b[1].c"));
		// an indexed key whose array does not exist yet creates it
		json.setValue("tags[0]", "x");
		assertEquals("x", json.getString("tags[0]"));
	}

	@Test
	public void eventArgumentsConvertAndCheck() throws Exception {
		UMEventArgs args = new UMEventArgs(null);
		// n is a numeric string, o is an object, s is a string holding JSON, and z is JSON null.
		args.loadParameterFromJSONObject(new JSONObject("{\"n\":\"7\",\"o\":{\"k\":1},\"s\":\"{\\\"k\\\":2}\",\"z\":null}"));
		assertEquals(7, args.getInt("n", 0));
		assertEquals(1, args.getJSONObject("o").getInt("k"));
		// A string that holds JSON is parsed into an object when read with getJSONObject.
		assertEquals(2, args.getJSONObject("s").getInt("k"));
		assertNull(args.getJSONObject("missing"));
		// JSON null is read back as Java null.
		assertNull(args.get("z"));
		assertEquals("7", args.toJSONObject().getString("n"));
		// popString returns the value and removes the key, so the check below fails.
		assertEquals("7", args.popString("n", ""));
		assertTrue(!args.containkey("n"));
		try {
			args.check("n");
			fail("a missing argument must be reported");
		} catch (Error expected) {
		}
		try {
			// o holds an object, so asking for an array raises an Error.
			args.getJSONArray("o");
			fail("an object is not an array");
		} catch (Error expected) {
		}
	}

	@Test
	public void sizesAndFormats() {
		float density = com.galnovex.uap.um.application.ApplicationContext.getDensity();
		// A dp size is the value times the density plus 0.5, truncated. For example, at density
		// 1.5: 10 × 1.5 + 0.5 = 15.5, which becomes 15.
		assertEquals((int) (10 * density + 0.5f), UMAttributeHelper.getSize("10dp"));
		assertEquals(12, UMAttributeHelper.getSize("12px"));
		// The ratio written in the expected value is 320f/320, which is 1, so here 320xdp equals
		// 320dp rounded the same way.
		assertEquals((int) ((320f / 320) * (320 * density + 0.5f)), UMAttributeHelper.getSize("320xdp"));
		assertEquals(-1, UMAttributeHelper.getSize("fill"));
		// "fill" gives -1 and an empty string gives 0. Text that is not a size, such as "ten",
		// raises an Error.
		assertEquals(0, UMAttributeHelper.getSize(""));
		try {
			UMAttributeHelper.getSize("ten");
			fail("a bad size must raise an Error");
		} catch (Error expected) {
		}
		// {0} and {1} are replaced by the arguments. {3} has no matching argument and stays as
		// written. The JSON braces around the placeholders are left untouched.
		assertEquals("{\"user\":\"ann\",\"n\":2} {3}", StringFormat.format("{\"user\":\"{0}\",\"n\":{1}} {3}", "ann", 2));
	}
}
