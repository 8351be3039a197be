package garvalor.mobile.platform.charts.legend;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.draw.DrawCommand;

/** One legend entry: its text, its visibility and its marker. */
public interface ILegendItem {
	String getText();

	boolean isVisible();

	/**
	 * bounds is the marker box set aside by the entry's layout.
	 */
	DrawCommand createMarkerDrawCommand(RectF bounds);
}
