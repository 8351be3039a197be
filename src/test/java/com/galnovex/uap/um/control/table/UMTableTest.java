/*
 * Drives a table control built from a window description. The window is opened through the
 * DynamicWindow rule and its context is set to ROWS. The first test reads the fixed part (mFixed)
 * and the scrolling part (mRight): their header grids, their content grids, the cell texts and the
 * per-column and per-row colours, then switches the table to card style. The second test scrolls
 * the linked content parts to the bottom and checks three things: one ondownrefresh call is
 * logged, the loading line shows in both parts, and adding a row hides it again.
 */
package com.galnovex.uap.um.control.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.senders;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.uap.um.control.UMTable;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A window's table: grid with a fixed column and a header row, rows from its bound field, card mode. */
@RunWith(RobolectricTestRunner.class)
public class UMTableTest {
	/**
	 * Row 0 of the bound list supplies the headings Name, Qty and Price, so two data rows remain.
	 * The keys "0" to "2" are column indexes as strings: "2" is the Price column.
	 */
	static final String ROWS = "{\"rows\":[{\"0\":\"Name\",\"1\":\"Qty\",\"2\":\"Price\"},"
			+ "{\"0\":\"Tea\",\"1\":\"2\",\"2\":\"3.5\"},{\"0\":\"Milk\",\"1\":\"1\",\"2\":\"1.2\"}]}";

	@Rule
	public DynamicWindow window = new DynamicWindow();

	/** cell col,row of a grid part (UMTableLayout) */
	private static TextView cell(ViewGroup grid, int col, int row) {
		return (TextView) ((ViewGroup) grid.getChildAt(row)).getChildAt(col);
	}

	/**
	 * The content view nests its grid under its first child's first child. The fixed and right
	 * parts are read the same way.
	 */
	private static ViewGroup grid(VSTable content) {
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/**
	 * This works only on a ColorDrawable background; any other drawable, or none, makes the cast
	 * or the call fail.
	 */
	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void windowTableShowsBoundRowsWithFixedColumnAndHeaderThenAsCards() throws Exception {
		// column=3 with fixedColumn=1 gives one fixed and two scrolling columns, and headerRow=1
		// makes the first bound row the header. Column 2 gets red text. Row 1 gets a blue
		// background: row 1 counts the header as row 0, so it is Tea.
		NWWindowActivity act = window.show("<table id=\"t\" column=\"3\" fixedColumn=\"1\" headerRow=\"1\" bindfield=\"rows\""
				+ " bind-columns='{\"column\":[{\"col\":2,\"color\":\"#FF0000\"}]}'"
				+ " bind-rows='{\"row\":[{\"row\":1,\"background-color\":\"#0000FF\"}]}'/>");
		UMTable table = (UMTable) act.getControl("t");
		// Setting the context fills the bound field rows. The idle runs UI work posted to the main
		// looper before the grids are read.
		act.setUMContext(ROWS);
		shadowOf(Looper.getMainLooper()).idle();

		// The fixed part counts 3 rows because the header is included, while its content view
		// holds only the 2 data rows.
		assertEquals(3, table.mFixed.getRowCount());
		assertEquals(1, table.mFixed.getColumnCount());
		assertEquals(2, table.mRight.getColumnCount());
		assertEquals("Name", cell(table.mFixed.mHeader, 0, 0).getText().toString());
		// Price is column 2 overall but index 1 in the right part, because column 0 went to the
		// fixed part.
		assertEquals("Price", cell(table.mRight.mHeader, 1, 0).getText().toString());
		assertEquals(2, table.mRight.getContentView().getRowCount());
		TextView tea = cell(grid(table.mFixed.getContentView()), 0, 0);
		assertEquals("Tea", tea.getText().toString());
		TextView price = cell(grid(table.mRight.getContentView()), 1, 0);
		assertEquals("3.5", price.getText().toString());
		// column 2 is red in every row, row 1 (Tea) is blue across both parts
		assertEquals(Color.RED, price.getCurrentTextColor());
		assertEquals(Color.RED, cell(grid(table.mRight.getContentView()), 1, 1).getCurrentTextColor());
		assertEquals(Color.BLUE, background(tea));
		assertEquals(Color.BLUE, background(price));
		// Milk keeps a non-blue background, so the row colour reaches only the one row it names.
		assertTrue(background(cell(grid(table.mRight.getContentView()), 0, 1)) != Color.BLUE);

		// Card style hides the grid at child 0 and shows a ListView at child 1 with one item per
		// data row, 2 here.
		table.setProperty("table-style", "card");
		ListView cards = (ListView) table.getChildAt(1);
		assertEquals(View.GONE, table.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, cards.getVisibility());
		assertEquals(2, cards.getAdapter().getCount());
		// Item 1 is Milk. Each card line reads "heading\t : value", and Price sits at child 4 of
		// the card's inner group.
		ViewGroup card = (ViewGroup) ((ViewGroup) cards.getAdapter().getView(1, null, cards)).getChildAt(0);
		assertEquals("Name\t : Milk", ((TextView) card.getChildAt(0)).getText().toString());
		assertEquals("Price\t : 1.2", ((TextView) card.getChildAt(4)).getText().toString());
	}

	@Test
	public void pullingTheLinkedPartsToTheBottomFiresOneRefreshAndNewRowsEndIt() throws Exception {
		// Rows of 20 in a table 60 high show three rows at a time.
		NWWindowActivity act = window.show("<table id=\"t\" column=\"2\" fixedColumn=\"1\" rowHeight=\"20\" height=\"60\""
				+ " ondownrefresh=\"javascript:hit()\"/>");
		UMTable table = (UMTable) act.getControl("t");
		VSTable right = table.mRight.getContentView(), fixed = table.mFixed.getContentView();
		for (int i = 0; i < 6; i++)
			table.addRow(new JSONObject("{\"0\":\"r" + i + "\",\"1\":\"" + i + "\"}"), 0);
		// Exact measure and layout fix the table at 300x60, so the scroll offsets below act on
		// real sizes.
		table.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 300, 60);

		// Scrolling the right content is mirrored onto the fixed one. A scroll that stops mid-way
		// fires no refresh call.
		right.scrollTo(0, 40);
		assertEquals(40, fixed.getScrollY());
		assertTrue(senders().isEmpty());
		// Both parts are scrolled far past their end. After the idle, exactly one refresh call is
		// logged, not one per part.
		right.scrollTo(0, 1000);
		fixed.scrollTo(0, 1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, senders().size());
		// Child 1 under each content view's first child is the loading line, visible while the
		// refresh is pending.
		View info = ((ViewGroup) right.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.VISIBLE, ((ViewGroup) fixed.getChildAt(0)).getChildAt(1).getVisibility());

		// the next page of rows closes the loading line
		table.addRow(new JSONObject("{\"0\":\"r6\"}"), 0);
		// The new row hides the loading line. The count of 7 is the six earlier rows plus this
		// one.
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(7, table.mRight.getRowCount());
	}
}
