/*
 * Checks two-way data binding in windows built from markup by the DynamicWindow rule. Setting the
 * page's JSON context fills bound fields, #{...} expressions, cursor-based values and list rows,
 * and collecting data writes edits, deleted or edited rows and a reordered list back into that
 * context. The list helpers build a listview with one row template per level and reach each shown
 * row's text box by walking the view tree.
 */
package com.galnovex.uap.um.binder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Data binds both ways: fields, #{...} values, cursors and lists follow the page context. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
	/**
	 * A context with one user, three flat rows, and two groups, of which only g0 has items; g1 has
	 * none, so it shows as a lone group row.
	 */
	private static final String ROWS = "{\"user\":{\"name\":\"a\"},\"rows\":[{\"n\":\"1\"},{\"n\":\"2\"},{\"n\":\"3\"}],"
			+ "\"groups\":[{\"n\":\"g0\",\"items\":[{\"name\":\"x\"},{\"name\":\"y\"}]},{\"n\":\"g1\"}]}";

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Rule
	public DynamicWindow window = new DynamicWindow();

	/** the text box of a shown row (its row div, inside the list's row frame) */
	private static TextView box(UMListViewBase list, int row) {
		// Shown rows follow the list's header views; in each row frame the second child is the row
		// div, and that div's first child is the bound text box.
		return (TextView) ((ViewGroup) ((ViewGroup) list.getChildAt(list.getHeaderViewsCount() + row)).getChildAt(1)).getChildAt(0);
	}

	private static String cell(UMListViewBase list, int row) {
		return box(list, row).getText().toString();
	}

	/** a list whose rows (level 0, then level 1) are one text box bound to n, or name */
	private static String list(String id, String field) {
		// The first div is the level-0 row template, bound to n, and the second is the level-1
		// template, bound to name, for a second path such as "groups,items".
		return "<listview id=\"" + id + "\" bindfield=\"" + field + "\" width=\"fill\" height=\"200dp\">"
				+ "<div id=\"" + id + "Row\"><input bindfield=\"n\"/></div><div id=\"" + id + "Item\"><input bindfield=\"name\"/></div></listview>";
	}

	@Test
	public void contextFillsControlsListsAndCursorsAndEditsComeBack() throws Exception {
		// The markup joins DynamicWindow.USER with the list; txtName and lblGreeting come from
		// USER, as they appear in no other markup here. The textarea's inner #{cursor.c} resolves
		// to the cursor's current row, and the outer expression reads that row's n.
		NWWindowActivity act = window.show(DynamicWindow.USER + list("lstRows", "rows")
				+ "<textarea id=\"current\" value=\"#{#{cursor.c}.n}\"/>");
		UMListViewBase rows = (UMListViewBase) act.getControl("lstRows");
		// The cursor is created before any context exists, yet its row shows once the context is
		// set.
		ServiceInvoker.run(act, "UMCtx.createCursor", "{\"alias\":\"c\",\"arrayPath\":\"rows\"}");
		UMTextArea current = (UMTextArea) act.getControl("current");

		act.setUMContext(ROWS);
		idle();
		UMTextbox txtName = (UMTextbox) act.getControl("txtName");
		assertEquals("a", txtName.getText().toString());
		assertEquals("a", ((UMTextArea) act.getControl("lblGreeting")).getText().toString());
		assertEquals(3, ((UMListBinder) rows.getBinder()).getCount());
		assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(cell(rows, 0), cell(rows, 1), cell(rows, 2)));
		// A new cursor starts on the first row, so the textarea shows row 0's n.
		assertEquals("1", current.getText().toString());

		// Moving the cursor to the next row updates the dependent textarea after the main looper
		// runs.
		ServiceInvoker.run(act, "UMCtx.moveNext", "{\"cursor\":\"c\"}");
		idle();
		assertEquals("2", current.getText().toString());

		// a window's action starts by collecting what the user typed
		txtName.setText("b");
		// Edits the third shown row's box, which binds rows[2].n.
		box(rows, 2).setText("9");
		ActionProcessor.exec(act, "save", new UMEventArgs(act));
		assertEquals("b", act.getUMContext().getString("user.name"));
		assertEquals("9", act.getUMContext().getString("rows[2].n"));
	}

	@Test
	public void listRowsFollowLevelsAndRowEditsChangeTheContextArray() throws Exception {
		// "groups,items" makes a two-level list: each group row, then that group's items as child
		// rows.
		NWWindowActivity act = window.show(list("lstGroups", "groups,items") + list("lstRows", "rows"));
		UMListViewBase groups = (UMListViewBase) act.getControl("lstGroups");
		UMListViewBase rows = (UMListViewBase) act.getControl("lstRows");
		act.setUMContext(ROWS);
		idle();
		UMListBinder g = (UMListBinder) groups.getBinder();
		// a group row, then its children, then the next group
		assertEquals(Arrays.asList("g0", "x", "y", "g1"),
				Arrays.asList(cell(groups, 0), cell(groups, 1), cell(groups, 2), cell(groups, 3)));
		// Levels of shown rows are 0 for a group and 1 for an item, and -1 for position 4, past
		// the four shown rows.
		assertEquals(Arrays.asList(0, 1, 1, 0, -1), Arrays.asList(g.getLevel(0), g.getLevel(1), g.getLevel(2), g.getLevel(3), g.getLevel(4)));
		// Shown row 2 is "y"; the second entry of its data index is 1, its place in g0's items.
		assertEquals(Integer.valueOf(1), g.getDataIndex().get(2).get(1));
		assertEquals(false, g.isSingle());

		UMListBinder r = (UMListBinder) rows.getBinder();
		// Worked through from rows [1,2,3]: deleting 0 gives [2,3], editing with a null index
		// appends {n:4} to give [2,3,4], and editing index 0 replaces it to give [5,3,4].
		r.delItemData(0);
		r.editItemData("{\"n\":\"4\"}", null);
		r.editItemData("{\"n\":\"5\"}", 0);
		assertEquals("[{\"n\":\"5\"},{\"n\":\"3\"},{\"n\":\"4\"}]", act.getUMContext().getJSONArray("rows").toString());

		// a reordered list writes its order back when collected
		r.getMData().add(0, r.getMData().remove(2));
		r.setIsChanged(true);
		act.dataCollect();
		assertEquals("[{\"n\":\"4\"},{\"n\":\"5\"},{\"n\":\"3\"}]", act.getUMContext().getJSONArray("rows").toString());

		// a cursor is read under the alias it was created with, in paths and expressions alike
		ServiceInvoker.run(act, "UMCtx.createCursor", "{\"alias\":\"Row\",\"arrayPath\":\"rows\"}");
		ServiceInvoker.run(act, "UMCtx.moveLast", "{\"cursor\":\"Row\"}");
		assertEquals("3", act.getUMContext().getString("#{cursor.Row}.n"));
		assertEquals("3", act.parseExpr("#{#{cursor.Row}.n}"));
	}
}
