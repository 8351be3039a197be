package com.galnovex.uap.um.control.table.style;

import com.galnovex.uap.um.control.table.TablePosition;

/**
 * The colours of a table: background and text of the header and content cells, a second
 * background for every other content row.
 */
public class TableStyle {
	private final int headerBackground;
	private final int headerTextColor;
	private final int contentBackground;
	private final int alternateBackground;
	private final int contentTextColor;

	public TableStyle(int headerBackground, int headerTextColor, int contentBackground,
			int alternateBackground, int contentTextColor) {
		this.headerBackground = headerBackground;
		this.headerTextColor = headerTextColor;
		this.contentBackground = contentBackground;
		this.alternateBackground = alternateBackground;
		this.contentTextColor = contentTextColor;
	}

	/** Background of a cell in the given row of a part. */
	public int getBackground(TablePosition position, int row) {
		// Header cells ignore the row. Every position other than Header takes the content colours.
		if (position == TablePosition.Header)
			return headerBackground;
		// Even rows (0, 2, …) take contentBackground and odd ones take alternateBackground. A
		// negative odd row gives -1 here and also takes the alternate colour.
		return row % 2 == 0 ? contentBackground : alternateBackground;
	}

	public int getTextColor(TablePosition position) {
		return position == TablePosition.Header ? headerTextColor : contentTextColor;
	}
}
