package garvalor.mobile.platform.charts.draw;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/** Fills a rectangle with a brush and outlines it with a pen; either may be null. */
public class RectangleDrawCommand extends DrawCommand {
	private RectF rect;
	private ChartBrush brush;
	private ChartPen pen;

	public RectangleDrawCommand(RectF rect, ChartBrush brush, ChartPen pen) {
		this.rect = rect;
		this.brush = brush;
		this.pen = pen;
	}

	@Override
	protected void executeInternal(IGraphics g) {
		// Brush and pen are passed on as given, null included; this command does no checks of its
		// own.
		g.rectangle(rect, brush, pen);
	}
}
