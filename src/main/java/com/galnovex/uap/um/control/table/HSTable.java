/*
 * Shows a table that scrolls sideways as a whole, stacking a fixed header table above a vertically
 * scrolling content table. Column-wide calls go to both parts, so they keep the same columns. A
 * row-indexed call goes to the header when the row is below headRow, and otherwise to the content
 * with headRow subtracted, so callers use one continuous row numbering. Row additions fill the
 * header first, until it holds headRow rows.
 */
package com.galnovex.uap.um.control.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;

import org.json.JSONObject;

public class HSTable extends HorizontalScrollView implements ITable
{
	/**
	 * Vertical container with the header above the content; it is the only direct child of this
	 * scroll view.
	 */
	LinearLayout mRoot = null;
	UMTableLayout mHeader = null;
	VSTable mContent = null;
	/**
	 * Number of leading rows kept in the header, and the split point for every row index.
	 */
	int headRow = 0;

	public HSTable(Context context, int headRow, int defaultColWidth, int defaultRowHeight)
	{
		super(context);
		init(context, defaultColWidth, defaultRowHeight);
		this.headRow = headRow;
	}
	public void setHeadRow(int head) {
		// Changing this only affects later routing; rows already placed stay where they are.
		headRow = head;
	}

	@SuppressLint("NewApi")
	private void init(Context context, int defaultColWidth, int defaultRowHeight)
	{
		setHorizontalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		// Over-scroll mode exists only from Gingerbread on, so the glow is turned off only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mRoot = new LinearLayout(context);
		mRoot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mHeader = new UMTableLayout(context, defaultColWidth, defaultRowHeight);
		mHeader.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeader.setPosition(TablePosition.Header);
		mRoot.addView(mHeader);
		mContent = new VSTable(context, defaultColWidth, defaultRowHeight);
		mContent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mContent.setPosition(TablePosition.Content);
		mRoot.addView(mContent);

		this.addView(mRoot);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Any exception from the base scroll handling is printed, and the event is reported as
		// unhandled.
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void setColumn(int col)
	{
		mHeader.setColumn(col);
		mContent.setColumn(col);
	}

	@Override
	public void setColumnWidth(int col, int width)
	{
		mHeader.setColumnWidth(col, width);
		mContent.setColumnWidth(col, width);
	}

	@Override
	public void addRow()
	{
		// With headRow 2, the first two calls fill the header and all later calls go to the
		// content.
		if (mHeader.getRowCount() < headRow) {
			mHeader.addRow();
		} else {
			mContent.addRow();
		}
		
	}

	@Override
	public void setRowHeight(int row, int height)
	{
		if (row < headRow) {
			mHeader.setRowHeight(row, height);
		} else {
			// Turns a table row into a content row: with headRow 2, row 5 becomes content row 3.
			mContent.setRowHeight(row - headRow, height);
		}
		
	}

	@Override
	public void setCellValue(int col, int row, String value)
	{
		if (row < headRow) {
			mHeader.setCellValue(col, row, value);
		} else {
			mContent.setCellValue(col, row - headRow, value);
		}

	}

	@Override
	public void merge(int col, int row, int span)
	{
		if (row < headRow) {
			mHeader.merge(col, row, span);
		} else {
			mContent.merge(col, row - headRow, span);
		}

	}

	public VSTable getContentView()
	{
		return mContent;
	}

	@Override
	public View getRootView()
	{
		// Returns the inner container, not the window root that View.getRootView gives for other
		// views.
		return mRoot;
	}

	@Override
	public int getRowCount()
	{
		return mHeader.getRowCount() + mContent.getRowCount();
	}

	@Override
	public int getColumnCount()
	{
		// Only the content's count is read; setColumn keeps the two parts at the same column
		// count.
		return mContent.getColumnCount();
	}

	@Override
	public void setColumnProperty(int col, String key, String value)
	{
		mHeader.setColumnProperty(col, key, value);
		mContent.setColumnProperty(col, key, value);

	}

	@Override
	public void setRowProperty(int row, String key, String value)
	{
		if (row < headRow) {
			mHeader.setRowProperty(row, key, value);
		} else {
			mContent.setRowProperty(row - headRow, key, value);
		}

	}

	@Override
	public void setCellProperty(int col, int row, String key, String value)
	{
		if (row < headRow) {
			mHeader.setCellProperty(col, row, key, value);
		} else {
			mContent.setCellProperty(col, row - headRow, key, value);
		}

	}
	public void setOnRefresh(OnEventListener listener)
	{
		// The refresh listener is forwarded to the content part only.
		mContent.setOnRefresh(listener);
	}

	public void closeRefreshInfo()
	{
		mContent.closeRefreshInfo();
	}

	@Override
	public void clearRows()
	{
		mHeader.clearRows();
		mContent.clearRows();

	}

	@Override
	public void setDefaultColumnWidth(int def)
	{
		mHeader.setDefaultColumnWidth(def);
		mContent.setDefaultColumnWidth(def);
	}

	@Override
	public void setDefaultRowHeight(int def)
	{
		mHeader.setDefaultRowHeight(def);
		mContent.setDefaultRowHeight(def);
	}

	@Override
	public void addRow(JSONObject data, int index) {
		// Follows the same header-first rule as addRow(), but passes index unchanged, without
		// subtracting headRow.
		if (mHeader.getRowCount() < headRow) {
			mHeader.addRow(data, index);
		} else {
			mContent.addRow(data, index);
		}
		
	}
}
