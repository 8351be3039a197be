package garvalor.mobile.platform.charts;

import android.graphics.RectF;

/** An element DockableLayout places against one side: measured first, then laid out. */
public interface IDockableLayoutItem {
	boolean isVisible();

	DockStyle getDockStyle();

	Dimension measure(Dimension availableSize);

	void layout(RectF bounds);
}
