package com.galnovex.uap.launcher;

import android.view.View;

/** A tap (onOff false) or a long press (onOff true) on a tile of PagedDragDropGrid. */
public interface OnClickListenerDropGrid {
	/**
	 * page and item are the tile's indexes in the adapter's pages.
	 */
	void onClick(View v, int page, int item, boolean onOff);
}
