package garvalor.mobile.platform.charts.seriesview;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.marker.MarkerBase;
import garvalor.mobile.platform.charts.marker.SimpleMarker;
import garvalor.mobile.platform.charts.serieslabel.PointSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

/** Radar view drawing a marker at each point. */
public class RadarPointSeriesView extends RadarSeriesViewBase {
	protected MarkerBase marker;
	protected PointSeriesViewPainter painter;

	public RadarPointSeriesView() {
		// These are overridable calls made from the constructor, so an override runs before the
		// subclass's own fields are initialised.
		marker = createMarker();
		painter = createPainter();
	}

	protected MarkerBase createMarker() {
		return new SimpleMarker(this);
	}

	protected PointSeriesViewPainter createPainter() {
		return new PointSeriesViewPainter(this);
	}

	public MarkerBase getMarker() {
		return marker;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new RadarPointSeriesView();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new PointDrawOptions(this);
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		// Radar point and radar line views share the plain point label.
		return new PointSeriesLabel(this);
	}

	@Override
	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout pointLayout, DrawOptions options) {
		// Drawing is delegated to the painter chosen by createPainter.
		return painter.createSereisPointDrawCommand(pointLayout, options);
	}

	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeLayout) {
		return painter.createWholeSeriesDrawCommand(wholeLayout);
	}

	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions defaultOptions, DrawOptions options) {
		return painter.createLegendMarkerDrawCommand(bounds, defaultOptions, options);
	}
}
