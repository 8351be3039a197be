package garvalor.mobile.platform.charts.serieslabel;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/** The tick line from a point to its label: a polyline through the label anchors. */
public class ConnectorPainter {
	private PointF[] points;

	public ConnectorPainter(PointF[] points) {
		this.points = points;
	}

	public PointF[] getPoints() {
		return points;
	}

	/** Drawn in the label's line colour, or in color when the label has none. */
	public DrawCommand createDrawCommand(SeriesLabelBase label, DrawColor color) {
		// An empty line colour on the label falls back to the colour passed in, which is usually
		// the point colour.
		DrawColor c = DrawColor.isEmpty(label.getLineColor()) ? color : label.getLineColor();
		ContainerDrawCommand command = new ContainerDrawCommand();
		// There is one 1 px segment per consecutive pair of anchors, so three anchors give two
		// segments. Fewer than two anchors give an empty container.
		for (int i = 1; i < points.length; i++)
			command.addChildCommand(LineStyle.createDrawCommand(points[i - 1], points[i], c, 1));
		return command;
	}
}
