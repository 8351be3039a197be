package com.galnovex.uap.launcher;

/**
 * A tile of PagedDragDropGrid dropped after a drag: channelID is the tile's packname, x and y
 * where it was let go (in the grid), item its new place on the page; onOff tells whether it
 * moved.
 */
public interface OnItemClickListenerDropGrid {
	/**
	 * This is called after every drop, moved or not, and channelID is read after the move.
	 */
	void onItemClick(String channelID, int x, int y, int item, boolean onOff);
}
