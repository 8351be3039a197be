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
import com.galnovex.uap.um.core.TestWindowActivity;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Data binds both ways: fields, #{...} values, cursors and lists follow the page context. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
	private static final String ROWS = "{\"user\":{\"name\":\"a\"},\"rows\":[{\"n\":\"1\"},{\"n\":\"2\"},{\"n\":\"3\"}],"
			+ "\"groups\":[{\"n\":\"g0\",\"items\":[{\"name\":\"x\"},{\"name\":\"y\"}]},{\"n\":\"g1\"}]}";

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String cell(TestListView list, int row) {
		return ((TextView) ((ViewGroup) list.getChildAt(row)).getChildAt(0)).getText().toString();
	}

	private static TestListView list(TestWindowActivity act, String id, String field) {
		TestListView list = (TestListView) ThirdControl.createControl(new TestListView(act),
				new String[] { "id", id, "bindfield", field, "width", "fill", "height", "200dp" });
		act.viewPage.addView(list);
		return list;
	}

	@Test
	public void contextFillsControlsListsAndCursorsAndEditsComeBack() throws Exception {
		TestWindowActivity act = Robolectric.buildActivity(TestWindowActivity.class).setup().get();
		TestListView rows = list(act, "lstRows", "rows");
		ServiceInvoker.run(act, "UMCtx.createCursor", "{\"alias\":\"c\",\"arrayPath\":\"rows\"}");
		UMTextArea current = (UMTextArea) ThirdControl.createControl(new UMTextArea(act),
				new String[] { "value", "#{#{cursor.c}.n}" });
		act.viewPage.addView(current);

		act.setUMContext(ROWS);
		idle();
		assertEquals("a", act.txtName.getText().toString());
		assertEquals("a", act.lblGreeting.getText().toString());
		assertEquals(3, rows.getChildCount());
		assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(cell(rows, 0), cell(rows, 1), cell(rows, 2)));
		assertEquals("1", current.getText().toString());

		ServiceInvoker.run(act, "UMCtx.moveNext", "{\"cursor\":\"c\"}");
		idle();
		assertEquals("2", current.getText().toString());

		// a window's action starts by collecting what the user typed
		act.txtName.setText("b");
		((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).setText("9");
		ActionProcessor.exec(act, "save", new UMEventArgs(act));
		assertEquals("b", act.getUMContext().getString("user.name"));
		assertEquals("9", act.getUMContext().getString("rows[2].n"));
	}

	@Test
	public void listRowsFollowLevelsAndRowEditsChangeTheContextArray() throws Exception {
		TestWindowActivity act = Robolectric.buildActivity(TestWindowActivity.class).setup().get();
		TestListView groups = list(act, "lstGroups", "groups,items");
		TestListView rows = list(act, "lstRows", "rows");
		act.setUMContext(ROWS);
		idle();
		UMListBinder g = (UMListBinder) groups.getBinder();
		// a group row, then its children, then the next group
		assertEquals(Arrays.asList("g0", "x", "y", "g1"),
				Arrays.asList(cell(groups, 0), cell(groups, 1), cell(groups, 2), cell(groups, 3)));
		assertEquals(Arrays.asList(0, 1, 1, 0, -1), Arrays.asList(g.getLevel(0), g.getLevel(1), g.getLevel(2), g.getLevel(3), g.getLevel(4)));
		assertEquals(Integer.valueOf(1), g.getDataIndex().get(2).get(1));
		assertEquals(false, g.isSingle());

		UMListBinder r = (UMListBinder) rows.getBinder();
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
