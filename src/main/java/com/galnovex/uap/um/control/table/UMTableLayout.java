/*
 * Rows are child LinearLayouts and cells are their TextView children, so row and column indices
 * are child indices. mColumns, mWidths and mHeights hold all sizes, and fit reapplies them
 * whenever one changes. Cell-level setters ignore cells outside the current rows and columns.
 */
package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.control.table.style.TableStyle;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One grid of a table part: a column of rows, each row a line of fixed-size text cells. Cells take
 * their colours from the shared table style by position; cell, row and column properties
 * (value, color, background-color, font-size) override them.
 */
public class UMTableLayout extends LinearLayout implements ITable {
	private int mColumnWidth;
	private int mRowHeight;
	/**
	 * At 0, rows hold no cells until setColumn is called.
	 */
	private int mColumns = 0;
	private TablePosition mPosition = TablePosition.Content;
	/**
	 * Per-column widths override mColumnWidth; setColumn clears them, so widths set before it are
	 * lost.
	 */
	private final HashMap<Integer, Integer> mWidths = new HashMap<Integer, Integer>();
	/**
	 * Per-row heights, kept even for rows not yet added and applied when fit reaches them;
	 * clearRows drops them.
	 */
	private final HashMap<Integer, Integer> mHeights = new HashMap<Integer, Integer>();

	public UMTableLayout(Context context, int defaultColWidth, int defaultRowHeight) {
		super(context);
		setOrientation(VERTICAL);
		mColumnWidth = defaultColWidth;
		mRowHeight = defaultRowHeight;
	}

	public void setPosition(TablePosition position) {
		mPosition = position;
	}

	private LinearLayout row(int row) {
		return (LinearLayout) getChildAt(row);
	}

	private TextView cell(int col, int row) {
		if (row < 0 || row >= getChildCount() || col < 0 || col >= mColumns)
			return null;
		return (TextView) row(row).getChildAt(col);
	}

	private int width(int col) {
		Integer w = mWidths.get(col);
		return w == null ? mColumnWidth : w;
	}

	private int height(int row) {
		Integer h = mHeights.get(row);
		return h == null ? mRowHeight : h;
	}

	/**
	 * Colours are fixed when the cell is created, so a later setPosition affects only new cells.
	 * Content rows alternate, with even rows taking the content background and odd rows the
	 * alternate one.
	 */
	private TextView newCell(int row) {
		TableStyle style = TableBase.getStyle();
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setBackgroundColor(style.getBackground(mPosition, row));
		tv.setTextColor(style.getTextColor(mPosition));
		return tv;
	}

	/** Gives the row the current column count and every cell its size. */
	private void fit(int row) {
		LinearLayout line = row(row);
		// Trims from the end, including covered cells of a merge.
		while (line.getChildCount() > mColumns)
			line.removeViewAt(line.getChildCount() - 1);
		while (line.getChildCount() < mColumns)
			line.addView(newCell(row));
		for (int c = 0; c < mColumns; c++) {
			View cell = line.getChildAt(c);
			// Covered cells stay hidden and keep their old size.
			if (cell.getVisibility() == View.GONE)
				continue;
			LayoutParams lp = (LayoutParams) cell.getLayoutParams();
			// w is the width the cell had before this pass. New cells start as wrap-content, which
			// is negative, so they never extend. For a cell merged over three 100 px columns, w is
			// 300; the reset gives 100, and the loop adds the two hidden neighbours until the
			// width reaches 300.
			int w = lp.width;
			lp.width = width(c);
			// a merged cell keeps its span: it is wider than its own column
			for (int n = c + 1; w > lp.width && n < mColumns && line.getChildAt(n).getVisibility() == View.GONE; n++)
				lp.width += width(n);
			lp.height = height(row);
			cell.setLayoutParams(lp);
		}
	}

	private void fitAll() {
		for (int r = 0; r < getChildCount(); r++)
			fit(r);
	}

	@Override
	public void setColumn(int col) {
		mColumns = Math.max(0, col);
		mWidths.clear();
		fitAll();
	}

	@Override
	public void setColumnWidth(int col, int width) {
		mWidths.put(col, width);
		fitAll();
	}

	@Override
	public void addRow() {
		LinearLayout line = new LinearLayout(getContext());
		line.setOrientation(HORIZONTAL);
		addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The new row gets mColumns cells sized from the current widths and height.
		fit(getChildCount() - 1);
	}

	@Override
	public void addRow(JSONObject data, int index) {
		addRow();
		int row = getChildCount() - 1;
		// Reads the keys index..index+mColumns-1: index 2 with 3 columns reads "2", "3" and "4".
		// optString returns an empty string for a missing key.
		for (int c = 0; c < mColumns; c++)
			cell(c, row).setText(data.optString(String.valueOf(index + c)));
	}

	@Override
	public void setRowHeight(int row, int height) {
		mHeights.put(row, height);
		// A height set before its row exists is applied when the row's fit runs.
		if (row < getChildCount())
			fit(row);
	}

	@Override
	public void setCellValue(int col, int row, String value) {
		TextView tv = cell(col, row);
		if (tv != null)
			tv.setText(value);
	}

	@Override
	public void merge(int col, int row, int span) {
		TextView tv = cell(col, row);
		if (tv == null)
			return;
		int w = 0;
		// Sums the spanned widths, capped at the last column: col 1, span 2 with widths 100 and
		// 120 gives 220. The covered cells are hidden, not removed.
		for (int c = col; c < col + span && c < mColumns; c++) {
			w += width(c);
			if (c > col)
				cell(c, row).setVisibility(View.GONE);
		}
		LayoutParams lp = (LayoutParams) tv.getLayoutParams();
		lp.width = w;
		tv.setLayoutParams(lp);
	}

	@Override
	public int getRowCount() {
		return getChildCount();
	}

	@Override
	public int getColumnCount() {
		return mColumns;
	}

	@Override
	public void setColumnProperty(int col, String key, String value) {
		// Reaches only rows that exist now; rows added later do not get the property.
		for (int r = 0; r < getChildCount(); r++)
			setCellProperty(col, r, key, value);
	}

	@Override
	public void setRowProperty(int row, String key, String value) {
		for (int c = 0; c < mColumns; c++)
			setCellProperty(c, row, key, value);
	}

	@Override
	public void setCellProperty(int col, int row, String key, String value) {
		TextView tv = cell(col, row);
		if (tv == null)
			return;
		if (key.equalsIgnoreCase("value")) {
			tv.setText(value);
		} else if (key.equalsIgnoreCase("color")) {
			// The value must be a colour string that Color.parseColor accepts, such as #RRGGBB;
			// otherwise it throws.
			tv.setTextColor(Color.parseColor(value));
		} else if (key.equalsIgnoreCase("background-color")) {
			tv.setBackgroundColor(Color.parseColor(value));
		} else if (key.equalsIgnoreCase("font-size")) {
			// The size from UMAttributeHelper.getSize is taken as pixels. Keys other than these
			// four are ignored.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UMAttributeHelper.getSize(value));
		}
	}

	@Override
	public void clearRows() {
		// The column count and column widths stay.
		removeAllViews();
		mHeights.clear();
	}

	@Override
	public void setDefaultColumnWidth(int def) {
		mColumnWidth = def;
		fitAll();
	}

	@Override
	public void setDefaultRowHeight(int def) {
		mRowHeight = def;
		fitAll();
	}
}
