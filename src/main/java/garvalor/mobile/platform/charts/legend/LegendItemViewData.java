/*
 * Lays out one legend entry and builds its drawing. The constructor measures the text only when
 * legend text is shown, and adds the marker width plus the text offset when markers are shown,
 * which gives the entry size. setOffset positions the entry relative to the legend's corner.
 * createDrawCommand then places the marker and the text left to right, each centred vertically in
 * the entry.
 */
package garvalor.mobile.platform.charts.legend;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.Legend;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.BoundedTextDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;

/**
 * A laid-out legend entry: the marker box, the text offset and the text, placed at an offset from
 * the legend's top-left corner.
 */
public class LegendItemViewData {
	private Legend legend;
	private ILegendItem item;
	private Dimension textSize;
	private Dimension size;
	/**
	 * Stays at 0,0 until setOffset is called.
	 */
	private Point offset = new Point();

	public LegendItemViewData(Legend legend, ILegendItem item) {
		this.legend = legend;
		this.item = item;
		textSize = legend.isTextVisible() ? TextMeasurer.measureString(item.getText(), legend.getFont()) : new Dimension();
		// Example: a 40x12 text with a 10x10 marker and a text offset of 4 gives a width of
		// 10+4+40 = 54 and a height of max(12, 10) = 12.
		float w = 0, h = textSize.height;
		if (legend.isMarkerVisible()) {
			w = legend.getMarkerSize().width + legend.getTextOffset();
			h = Math.max(h, legend.getMarkerSize().height);
		}
		size = new Dimension(w + textSize.width, h);
	}

	public ILegendItem getItem() {
		return item;
	}

	public Dimension getSize() {
		return size;
	}

	public Point getOffset() {
		return offset;
	}

	public void setOffset(Point offset) {
		this.offset = offset;
	}

	/** The area of this entry with the legend's top-left corner at origin. */
	public RectF getBounds(PointF origin) {
		float left = origin.x + offset.x, top = origin.y + offset.y;
		return new RectF(left, top, left + size.width, top + size.height);
	}

	public DrawCommand createDrawCommand(PointF origin) {
		ContainerDrawCommand command = new ContainerDrawCommand();
		RectF b = getBounds(origin);
		float x = b.left;
		if (legend.isMarkerVisible()) {
			Dimension m = legend.getMarkerSize();
			// Centring on the entry's middle leaves equal space above and below a marker that is
			// shorter than the text.
			float top = b.centerY() - m.height / 2;
			command.addChildCommand(item.createMarkerDrawCommand(new RectF(x, top, x + m.width, top + m.height)));
			// Steps past the marker and the gap, so the text starts where the size calculation
			// placed it.
			x += m.width + legend.getTextOffset();
		}
		if (legend.isTextVisible()) {
			float top = b.centerY() - textSize.height / 2;
			command.addChildCommand(new BoundedTextDrawCommand(item.getText(), legend.getFont(),
					legend.getActualTextColor(), new RectF(x, top, x + textSize.width, top + textSize.height)));
		}
		return command;
	}
}
