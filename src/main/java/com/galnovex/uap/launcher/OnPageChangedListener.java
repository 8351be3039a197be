package com.galnovex.uap.launcher;

/** The page PagedDragDropGrid shows has changed to index. */
public interface OnPageChangedListener {
	/**
	 * index is already clamped to the pages that exist.
	 */
	void onPageChanged(PagedDragDropGrid v, int index);
}
