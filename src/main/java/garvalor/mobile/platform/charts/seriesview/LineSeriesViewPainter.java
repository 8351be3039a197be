/*
 * Builds draw commands for a line series. The whole series becomes one straight segment between
 * each pair of consecutive laid-out points, gathered in a container command. The legend marker is
 * a horizontal line across the legend bounds, with the series' point marker drawn on top when that
 * marker is visible. It extends the point painter so the legend can reuse its point-marker
 * command.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.marker.PointMarker;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class LineSeriesViewPainter extends PointSeriesViewPainter {

	public LineSeriesViewPainter(SeriesView view) {
		super(view);
	}

	@Override
	public DrawCommand createWholeSeriesDrawCommand(
			WholeSeiesLayout wholeLayout) {
		// The layout passed in must be a LineWholeSeriesLayout, otherwise this cast throws.
		LineWholeSeriesLayout layout = (LineWholeSeriesLayout) wholeLayout;
		ArrayList<PointF> pointLayoutList = layout.getPoints();
		// A null or empty point list gives no command at all, while a single point gives an empty
		// container because no segment can be formed.
		if (pointLayoutList == null || layout.getPoints().size() == 0)
			return null;
		LineDrawOptions ldo = (LineDrawOptions) layout.seriesLayout.seriesData
				.getDrawOptions();

		PointF linePrevPoint = null;
		DrawCommand command = new ContainerDrawCommand();
		int i = 0;
		for (PointF pointLayout : layout.getPoints()) {
			// The first point only seeds the previous point; each later point adds a segment from
			// the previous one, so points A, B, C give segments A-B and B-C.
			if (i == 0) {
				linePrevPoint = new PointF(pointLayout.x, pointLayout.y);
				i++;
			} else {
				PointF linePoint = new PointF(pointLayout.x, pointLayout.y);
				DrawCommand lineCommand = LineStyle.createDrawCommand(
						linePrevPoint, linePoint, ldo.getColor(), ldo
								.getLineStyle().getThickness());
				command.addChildCommand(lineCommand);
				linePrevPoint = linePoint;
			}

		}
		return command;
	}

	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF bounds,
			DrawOptions options, DrawOptions optionsInt) {

		PointDrawOptions pdo = (PointDrawOptions) options;
		LineDrawOptions ldo = (LineDrawOptions) optionsInt;

		// Both option objects are required; if either is null no legend marker is drawn.
		if (pdo != null && ldo != null) {
			DrawCommand command = new ContainerDrawCommand();
			DrawCommand lineCommand = CreateLineDrawCommandForLegendMarker(
					bounds, ldo);
			command.addChildCommand(lineCommand);
			if (pdo != null && ((PointMarker) pdo.getMarker()).isVisible()) {
				DrawCommand markerCommand = CreateLegendMarkerPointDrawCommand(
						CommonUtils.inflateRect(bounds, -2, -2), pdo);
				command.addChildCommand(markerCommand);
			}
			return command;
		}
		return null;
	}

	private DrawCommand CreateLineDrawCommandForLegendMarker(RectF bounds,
			LineDrawOptions options) {
		return CreateLineDrawCommandForLegendMarker(bounds,
				options.getLineStyle(), options.getColor());
	}

	public static DrawCommand CreateLineDrawCommandForLegendMarker(
			RectF bounds, LineStyle lineStyle, DrawColor lineColor) {
		// The line sits at the vertical middle, biased up by half a pixel: top 10 and height 11
		// give y = 15. Its thickness is always 1 here.
		float y = bounds.top + (bounds.height() - 1) / 2;
		return LineStyle.createDrawCommand(new PointF(bounds.left, y),
				new PointF(bounds.right, y), lineColor, 1);
	}

}
