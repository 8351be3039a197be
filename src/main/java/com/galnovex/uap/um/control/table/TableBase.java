package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.control.table.style.StyleFactory;
import com.galnovex.uap.um.control.table.style.TableStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The table view under UMTable. The table keeps its rows and settings here and shows them
 * either as a grid, whose first fixedColumn columns stay in place (mFixed) while the others
 * scroll sideways (mRight), or as a list of cards, one per content row, titled from the header
 * rows. Settings may come in any order: a change of the column count, the fixed columns, the
 * header rows or the default sizes lays the grid out again from the kept rows.
 */
public class TableBase extends LinearLayout {
	/**
	 * Shared by every table. UMTableLayout reads it only when it makes a cell, so a new style
	 * shows on cells made afterwards.
	 */
	private static TableStyle sStyle = StyleFactory.getStyle("default");

	/** the fixed columns and the rest; they shadow View.mRight */
	protected HSTable mFixed;
	protected HSTable mRight;
	protected TableInfo tableInfo;

	private int mColumns = 0;
	/**
	 * mRows and mRowOffsets are parallel: same size, and entry i of mRowOffsets is the index given
	 * with row i.
	 */
	private final List<JSONObject> mRows = new ArrayList<JSONObject>();
	private final List<Integer> mRowOffsets = new ArrayList<Integer>();
	/**
	 * Widths and heights by table column and row, kept so each rebuild applies them again.
	 */
	private final Map<Integer, Integer> mColumnWidths = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> mRowHeights = new HashMap<Integer, Integer>();
	/** properties by column, row and cell ("col,row"), replayed on each new layout */
	private final Map<Integer, Map<String, String>> mColumnProps = new HashMap<Integer, Map<String, String>>();
	private final Map<Integer, Map<String, String>> mRowProps = new HashMap<Integer, Map<String, String>>();
	private final Map<String, Map<String, String>> mCellProps = new HashMap<String, Map<String, String>>();
	/**
	 * Each entry is {col, row, span}. They are applied after the rows, because applyMerge skips
	 * rows that are not kept yet.
	 */
	private final List<int[]> mMerges = new ArrayList<int[]>();

	private final LinearLayout mGrid;
	private final ListView mCards;
	private CardAdapter mCardAdapter;
	/** the header rows, which title the card fields */
	private JSONArray mTitles = new JSONArray();

	public TableBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// Default cells of 100 x 40 dp, in pixels.
		tableInfo = new TableInfo((int) (100 * density), (int) (40 * density));
		mGrid = new LinearLayout(context);
		mGrid.setOrientation(HORIZONTAL);
		mFixed = new HSTable(context, 0, tableInfo.getColumnWidth(), tableInfo.getRowHeight());
		mRight = new HSTable(context, 0, tableInfo.getColumnWidth(), tableInfo.getRowHeight());
		mGrid.addView(mFixed, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mGrid.addView(mRight, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		// the two content parts scroll up and down together
		mFixed.getContentView().setScrollView(mRight.getContentView());
		mRight.getContentView().setScrollView(mFixed.getContentView());
		addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCards = new ListView(context);
		mCards.setVisibility(View.GONE);
		addView(mCards, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCardAdapter = new CardAdapter(context);
		mCards.setAdapter(mCardAdapter);
	}

	public static void setStyle(TableStyle style) {
		sStyle = style;
	}

	public static TableStyle getStyle() {
		return sStyle;
	}

	/**
	 * Capped by the column count. Example: 3 fixed columns in a 2-column table gives 2, and the
	 * right part 0 columns.
	 */
	private int fixed() {
		return Math.min(tableInfo.getFixedColumn(), mColumns);
	}

	private HSTable part(int col) {
		return col < fixed() ? mFixed : mRight;
	}

	/**
	 * Example: with 2 fixed columns, table column 5 is column 3 of mRight.
	 */
	private int partColumn(int col) {
		return col < fixed() ? col : col - fixed();
	}

	/**
	 * Creates the property map for a key on first use.
	 */
	private static <K> Map<String, String> props(Map<K, Map<String, String>> all, K key) {
		Map<String, String> p = all.get(key);
		if (p == null) {
			p = new HashMap<String, String>();
			all.put(key, p);
		}
		return p;
	}

	/** Lays the grid and the cards out again from the kept rows and settings. */
	private void rebuild() {
		// Order matters. Column counts come before widths, because applyColumnWidth skips columns
		// past the count. Rows come before merges.
		int headRow = tableInfo.getHeaderRow();
		for (HSTable t : new HSTable[] { mFixed, mRight }) {
			t.clearRows();
			t.setHeadRow(headRow);
			t.setDefaultColumnWidth(tableInfo.getColumnWidth());
			t.setDefaultRowHeight(tableInfo.getRowHeight());
		}
		mFixed.setColumn(fixed());
		mRight.setColumn(mColumns - fixed());
		mFixed.setVisibility(fixed() > 0 ? View.VISIBLE : View.GONE);
		for (Map.Entry<Integer, Integer> e : mColumnWidths.entrySet())
			applyColumnWidth(e.getKey(), e.getValue());
		// A fresh adapter and titles, because showRow adds every kept row again and would
		// otherwise add each one twice.
		mCardAdapter = new CardAdapter(getContext());
		mCardAdapter.setColumnCount(mColumns);
		mTitles = new JSONArray();
		mCardAdapter.setTitle(mTitles);
		mCards.setAdapter(mCardAdapter);
		for (int i = 0; i < mRows.size(); i++)
			showRow(i);
		for (int[] m : mMerges)
			applyMerge(m[0], m[1], m[2]);
	}

	private void applyColumnWidth(int col, int width) {
		if (col < mColumns)
			part(col).setColumnWidth(partColumn(col), width);
	}

	private void applyMerge(int col, int row, int span) {
		if (col >= mColumns || row >= mRows.size())
			return;
		// a merge does not cross from the fixed columns into the others
		int end = Math.min(col + span, col < fixed() ? fixed() : mColumns);
		// Example: 2 fixed columns and a merge at column 1 with span 3 give end 2, so span 1 in
		// mFixed.
		part(col).merge(partColumn(col), row, end - col);
	}

	/** Puts kept row i into the grid and the cards, with its heights and properties. */
	private void showRow(int row) {
		JSONObject data = mRows.get(row);
		int offset = mRowOffsets.get(row);
		mFixed.addRow(data, offset);
		// mRight's first column stands for table column offset + fixed. Example: offset 0 and 2
		// fixed columns make its cell 0 read key "2".
		mRight.addRow(data, offset + fixed());
		Integer h = mRowHeights.get(row);
		if (h != null) {
			mFixed.setRowHeight(row, h);
			mRight.setRowHeight(row, h);
		}
		// Column properties go first, then row, then cell properties, so on the same key a cell
		// beats its row and a row beats its column.
		for (Map.Entry<Integer, Map<String, String>> c : mColumnProps.entrySet()) {
			for (Map.Entry<String, String> p : c.getValue().entrySet())
				applyCell(c.getKey(), row, p.getKey(), p.getValue());
		}
		Map<String, String> rp = mRowProps.get(row);
		if (rp != null) {
			for (Map.Entry<String, String> p : rp.entrySet()) {
				mFixed.setRowProperty(row, p.getKey(), p.getValue());
				mRight.setRowProperty(row, p.getKey(), p.getValue());
			}
		}
		for (int c = 0; c < mColumns; c++) {
			Map<String, String> cp = mCellProps.get(c + "," + row);
			if (cp != null) {
				for (Map.Entry<String, String> p : cp.entrySet())
					applyCell(c, row, p.getKey(), p.getValue());
			}
		}
		// Rows before the header row count become card titles; the rest become cards.
		if (row < tableInfo.getHeaderRow()) {
			mTitles.put(data);
		} else {
			mCardAdapter.addItem(data);
		}
		mCardAdapter.notifyDataSetChanged();
	}

	private void applyCell(int col, int row, String key, String value) {
		if (col < mColumns)
			part(col).setCellProperty(partColumn(col), row, key, value);
	}

	public void setColumn(int col) {
		// A negative count becomes 0.
		mColumns = Math.max(0, col);
		rebuild();
	}

	public void setFixedColumn(int col) {
		tableInfo.setFixedColumn(col);
		rebuild();
	}

	public void setHeadRow(int row) {
		tableInfo.setHeaderRow(row);
		rebuild();
	}

	public void setDefaultColumnWidth(int width) {
		tableInfo.setColumnWidth(width);
		rebuild();
	}

	public void setDefaultRowHeight(int height) {
		tableInfo.setRowHeight(height);
		rebuild();
	}

	/**
	 * Adds a row: data holds the cell values under the column numbers ("0", "1", ...), the first
	 * cell's value under String.valueOf(index). New rows end a pending pull-up refresh.
	 */
	public void addRow(JSONObject data, int index) {
		mRows.add(data);
		mRowOffsets.add(index);
		showRow(mRows.size() - 1);
		mFixed.closeRefreshInfo();
		mRight.closeRefreshInfo();
	}

	/** Removes every row; the settings and properties stay. */
	public void clearRows() {
		mRows.clear();
		mRowOffsets.clear();
		rebuild();
	}

	public void setColumnProperty(int col, String key, String value) {
		// Kept even for a column that does not exist yet; showRow replays it on every row.
		props(mColumnProps, col).put(key, value);
		if (key.equalsIgnoreCase("width")) {
			int width = UMAttributeHelper.getSize(value);
			mColumnWidths.put(col, width);
			applyColumnWidth(col, width);
		} else if (col < mColumns) {
			part(col).setColumnProperty(partColumn(col), key, value);
		}
	}

	public void setRowProperty(int row, String key, String value) {
		props(mRowProps, row).put(key, value);
		if (key.equalsIgnoreCase("height")) {
			int height = UMAttributeHelper.getSize(value);
			mRowHeights.put(row, height);
			// A height for a row not added yet is kept and applied when showRow adds that row.
			if (row < mRows.size()) {
				mFixed.setRowHeight(row, height);
				mRight.setRowHeight(row, height);
			}
		} else if (row < mRows.size()) {
			mFixed.setRowProperty(row, key, value);
			mRight.setRowProperty(row, key, value);
		}
	}

	public void setCellProperty(int col, int row, String key, String value) {
		// Cell properties are keyed "col,row", e.g. "2,5".
		props(mCellProps, col + "," + row).put(key, value);
		if (row < mRows.size())
			applyCell(col, row, key, value);
	}

	public void merge(int col, int row, int span) {
		// Kept even if the cell is not there yet, and applied again on every rebuild.
		mMerges.add(new int[] { col, row, span });
		applyMerge(col, row, span);
	}

	/** An empty table takes no pull-up refresh. */
	public void removeTableRefreshEvent() {
		mFixed.setOnRefresh(null);
		mRight.setOnRefresh(null);
	}

	public void switchToTable() {
		mGrid.setVisibility(View.VISIBLE);
		mCards.setVisibility(View.GONE);
	}

	/** Shows each content row as a card of "title : value" lines. */
	public void switchToCard() {
		mGrid.setVisibility(View.GONE);
		mCards.setVisibility(View.VISIBLE);
	}

	/** Lays the table out once its properties are all set. */
	public void setup() {
		rebuild();
	}
}
