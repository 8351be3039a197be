/*
 * Wraps one UMTableLayout and a loading line in a vertical container inside the scroll view, and
 * forwards every ITable call to the grid. The scroll listener and closeRefreshInfo switch the
 * loading line on this table and on the linked view mView together.
 */
package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;

import org.json.JSONObject;

/**
 * The vertically scrolling content rows of a table part, with a "loading" line under them. When
 * a refresh listener is set, scrolling to the bottom shows the line and fires the listener once;
 * closeRefreshInfo hides it again. The linked table (setScrollView) scrolls along and shows the
 * same line, so a pair of linked tables fires once.
 */
public class VSTable extends UMExcelScroll implements ITable {
	private final UMTableLayout mTable;
	private final TextView mRefreshInfo;
	/**
	 * Null means scrolling to the end triggers nothing.
	 */
	private OnEventListener mRefreshListener;

	public VSTable(Context context, int defaultColWidth, int defaultRowHeight) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mTable = new UMTableLayout(context, defaultColWidth, defaultRowHeight);
		root.addView(mTable);
		mRefreshInfo = new TextView(context);
		mRefreshInfo.setText("正在加载…");
		mRefreshInfo.setGravity(Gravity.CENTER);
		mRefreshInfo.setVisibility(View.GONE);
		// The loading line spans the full width below the grid.
		root.addView(mRefreshInfo, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(root);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(UMExcelScroll v, boolean end) {
				// The visibility check blocks repeat firing until closeRefreshInfo hides the line;
				// an empty grid never fires.
				if (end && mRefreshListener != null && mRefreshInfo.getVisibility() != View.VISIBLE
						&& mTable.getRowCount() > 0) {
					setRefreshVisiable(View.VISIBLE);
					// Showing the linked table's line makes its own listener see it visible and
					// skip.
					setAnotherRefreshVisiable(View.VISIBLE);
					Context ctx = getContext();
					// Event args are obtained only when the context is a UMActivity; otherwise the
					// listener gets null.
					mRefreshListener.onEvent(VSTable.this,
							ctx instanceof UMActivity ? UMEventArgs.obtain((UMActivity) ctx) : null);
				}
			}
		});
	}

	/**
	 * Sets header or content colours for cells created after this call.
	 */
	public void setPosition(TablePosition position) {
		mTable.setPosition(position);
	}

	public void setOnRefresh(OnEventListener listener) {
		mRefreshListener = listener;
	}

	public void closeRefreshInfo() {
		setRefreshVisiable(View.GONE);
		setAnotherRefreshVisiable(View.GONE);
	}

	@Override
	public void setRefreshVisiable(int musk) {
		mRefreshInfo.setVisibility(musk);
	}

	@Override
	public void setAnotherRefreshVisiable(int musk) {
		// mView is the table linked through setScrollView; without one, only this line changes.
		if (mView != null)
			mView.setRefreshVisiable(musk);
	}

	/**
	 * These ITable methods pass straight to the grid; the loading line is not a row and is not
	 * counted.
	 */
	@Override
	public void setColumn(int col) {
		mTable.setColumn(col);
	}

	@Override
	public void setColumnWidth(int col, int width) {
		mTable.setColumnWidth(col, width);
	}

	@Override
	public void addRow() {
		mTable.addRow();
	}

	@Override
	public void addRow(JSONObject data, int index) {
		mTable.addRow(data, index);
	}

	@Override
	public void setRowHeight(int row, int height) {
		mTable.setRowHeight(row, height);
	}

	@Override
	public void setCellValue(int col, int row, String value) {
		mTable.setCellValue(col, row, value);
	}

	@Override
	public void merge(int col, int row, int span) {
		mTable.merge(col, row, span);
	}

	@Override
	public int getRowCount() {
		return mTable.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return mTable.getColumnCount();
	}

	@Override
	public void setColumnProperty(int col, String key, String value) {
		mTable.setColumnProperty(col, key, value);
	}

	@Override
	public void setRowProperty(int row, String key, String value) {
		mTable.setRowProperty(row, key, value);
	}

	@Override
	public void setCellProperty(int col, int row, String key, String value) {
		mTable.setCellProperty(col, row, key, value);
	}

	@Override
	public void clearRows() {
		// The loading line keeps its visibility; closeRefreshInfo hides it.
		mTable.clearRows();
	}

	@Override
	public void setDefaultColumnWidth(int def) {
		mTable.setDefaultColumnWidth(def);
	}

	@Override
	public void setDefaultRowHeight(int def) {
		mTable.setDefaultRowHeight(def);
	}
}
