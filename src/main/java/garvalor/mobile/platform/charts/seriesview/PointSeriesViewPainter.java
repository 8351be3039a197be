package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.marker.MarkerBase;

/**
 * Draws the markers of point views: squares, or circles for bubbles, filled with the marker's
 * fill style (solid when it has none) in the point colour.
 */
public class PointSeriesViewPainter {
	protected SeriesView view;

	public PointSeriesViewPainter(SeriesView view) {
		this.view = view;
	}

	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout pointLayout, DrawOptions options) {
		// The options must be PointDrawOptions, or the cast fails.
		MarkerBase marker = ((PointDrawOptions) options).getMarker();
		// A hidden marker gives null rather than an empty command.
		if (!marker.isVisible())
			return null;
		// The colour is lightened while this point is the chart's hit object.
		DrawColor color = view.getAcutalDrawColor(options, pointLayout.seriesPoint());
		return createMarkerDrawCommand(pointLayout.getPointRect(), marker, color);
	}

	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeLayout) {
		// Point markers are drawn per point only, so there is no whole-series shape.
		return null;
	}

	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions options, DrawOptions optionsInt) {
		// The legend marker uses the second options, and the default options are ignored.
		return CreateLegendMarkerPointDrawCommand(bounds, (PointDrawOptions) optionsInt);
	}

	public DrawCommand CreateLegendMarkerPointDrawCommand(RectF bounds, PointDrawOptions options) {
		return createMarkerDrawCommand(bounds, options.getMarker(), options.getColor());
	}

	private DrawCommand createMarkerDrawCommand(RectF rect, MarkerBase marker, DrawColor color) {
		Path path = new Path();
		// Bubbles get a circle inscribed in the rect, and every other view gets a square.
		if (view instanceof BubbleSeriesView)
			path.addOval(new RectF(rect), Path.Direction.CW);
		else
			path.addRect(new RectF(rect), Path.Direction.CW);
		// The fill style is cloned so that forcing Solid below leaves the marker's own fill style
		// unchanged.
		FillStyle fill = (FillStyle) marker.getFillStyle().clone();
		// A marker with no fill would show only its border, so None becomes Solid.
		if (fill.getFillMode() == FillMode.None)
			fill.setFillMode(FillMode.Solid);
		BorderStyle border = new BorderStyle();
		// The border is the point colour blended with black at 0.3.
		border.setColor(color.blend(DrawColor.BLACK, 0.3f));
		return new PathDrawCommand(path, color, fill, border);
	}
}
