package com.galnovex.uap.um.control.table;

/**
 * The layout settings of a table as set through its properties: fixed columns, header rows and
 * the default column width and row height (pixels).
 */
public class TableInfo {
	private int fixedColumn = 0;
	private int headerRow = 0;
	private int columnWidth;
	private int rowHeight;

	public TableInfo(int columnWidth, int rowHeight) {
		this.columnWidth = columnWidth;
		this.rowHeight = rowHeight;
	}

	public int getFixedColumn() {
		return fixedColumn;
	}

	public void setFixedColumn(int fixedColumn) {
		// A negative count becomes 0. Widths and heights below are stored as given, with no lower
		// bound.
		this.fixedColumn = Math.max(0, fixedColumn);
	}

	public int getHeaderRow() {
		return headerRow;
	}

	public void setHeaderRow(int headerRow) {
		this.headerRow = Math.max(0, headerRow);
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}
}
