/*
 * A straight line between two points, solid or dashed, drawn with a pen built from the colour and
 * thickness.
 */
package garvalor.mobile.platform.charts.draw;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/** A straight line, solid or dashed. */
public class LineDrawCommand extends DrawCommand {
	private PointF p1, p2;
	private DrawColor color;
	private int thickness;
	private boolean dashed;

	public LineDrawCommand(PointF p1, PointF p2, DrawColor color, int thickness, boolean dashed) {
		this.p1 = p1;
		this.p2 = p2;
		this.color = color;
		this.thickness = thickness;
		this.dashed = dashed;
	}

	public PointF getStart() {
		// The stored points are returned as the same objects, not copies, so changing them moves
		// the line.
		return p1;
	}

	public PointF getEnd() {
		return p2;
	}

	@Override
	protected void executeInternal(IGraphics g) {
		// An EMPTY colour skips drawing, the same hide-by-colour rule as in the other draw
		// commands.
		if (DrawColor.isEmpty(color))
			return;
		ChartPen pen = new ChartPen(color, thickness);
		if (dashed)
			g.dashedLine(p1, p2, pen);
		else
			g.drawLine(p1, p2, pen);
	}
}
