/*
 * DockableLayout places each visible item against one edge of a shrinking free rectangle and
 * returns whatever area is left. Each item is measured against the full size of the original
 * bounds, not the space remaining. The item then gets a strip of that width or height. The free
 * area loses that strip plus the gap.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.DockStyle;
import garvalor.mobile.platform.charts.IDockableLayoutItem;

class DockableLayout {

	public static RectF calculateLayout(IDockableLayoutItem[] items,
			RectF bounds, int gap) {
		if ((items == null) || (items.length == 0))
			return bounds;

		float totalWidth = bounds.width();
		float totalHeight = bounds.height();
		RectF freeBounds = new RectF(bounds);
		for (IDockableLayoutItem item : items) {
			if (!item.isVisible())
				continue;

			RectF actualItemBounds = new RectF(freeBounds.left, freeBounds.top,
					freeBounds.right, freeBounds.bottom);
			Dimension measuredSize = item.measure(new Dimension(totalWidth,
					totalHeight));
			switch (item.getDockStyle()) {
			case Left:
				// For example, a free area from 0 to 400 wide, a measured width of 50 and a gap of
				// 10 give the item 0 to 50 and move the free left edge to 60.
				actualItemBounds.right = freeBounds.left
						+ measuredSize.getWidth();
				freeBounds.left += measuredSize.getWidth() + gap;
				break;
			case Right:
				actualItemBounds.left = freeBounds.right
						- measuredSize.getWidth();
				freeBounds.right -= measuredSize.getWidth() + gap;
				break;
			case Top:
				actualItemBounds.bottom = freeBounds.top
						+ measuredSize.getHeight();
				freeBounds.top += measuredSize.getHeight() + gap;
				break;
			case Bottom:
				actualItemBounds.top = freeBounds.bottom
						- measuredSize.getHeight();
				freeBounds.bottom -= measuredSize.getHeight() + gap;
				break;
			}
			// A dock style not handled by the switch lays the item out over the whole current free
			// area and leaves that area unchanged.
			item.layout(actualItemBounds);
		}
		return freeBounds;
	}
}
