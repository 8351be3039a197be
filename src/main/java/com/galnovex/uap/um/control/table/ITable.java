package com.galnovex.uap.um.control.table;

import org.json.JSONObject;

/**
 * The grid operations shared by the table parts (UMTableLayout, VSTable, HSTable). Columns and
 * rows are counted from 0 within the part.
 */
public interface ITable {
	/**
	 * Sets the column count. UMTableLayout also drops its per-column widths here, so widths go
	 * after the count.
	 */
	void setColumn(int col);

	void setColumnWidth(int col, int width);

	/** Adds an empty row. */
	void addRow();

	/**
	 * Adds a row whose cell c shows data's value under the key String.valueOf(index + c): index is
	 * the table column the part's first column stands for.
	 */
	void addRow(JSONObject data, int index);

	void setRowHeight(int row, int height);

	void setCellValue(int col, int row, String value);

	/** Lets the cell at col span cells col .. col+span-1 of the row. */
	void merge(int col, int row, int span);

	int getRowCount();

	int getColumnCount();

	void setColumnProperty(int col, String key, String value);

	void setRowProperty(int row, String key, String value);

	void setCellProperty(int col, int row, String key, String value);

	void clearRows();

	/**
	 * Width used for columns without a width of their own.
	 */
	void setDefaultColumnWidth(int def);

	/**
	 * Height used for rows without a height of their own.
	 */
	void setDefaultRowHeight(int def);
}
