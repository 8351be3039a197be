/*
 * Gathers the draw data of one series for a single draw. Point data is made lazily and cached per
 * point object, and each point's options are cloned from the series options. Legend items built
 * here read the same options and point data, so they match what the series draws.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import garvalor.mobile.platform.charts.CustomDrawSeriesEventArgs;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.legend.ILegendItem;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;

/**
 * Data of one series for one draw: its series draw options, the per-point data and the legend
 * items (one per point for views that colour each point, else one for the series).
 */
public class SeriesData {
	private Series series;
	private DrawOptions drawOptions;
	/**
	 * Keyed by identity, so two points that look equal still get separate data, and the same point
	 * object always gets back the same data.
	 */
	private Map<SeriesPoint, SeriesPointData> pointData = new IdentityHashMap<SeriesPoint, SeriesPointData>();

	public SeriesData(Series series) {
		this.series = series;
		// The options must exist before the event fires, because the handler receives this same
		// object and its changes stay with the series.
		drawOptions = series.getSeriesView().createSeriesDrawOptions();
		if (series.getChart() != null)
			series.getChart().onCustomDrawSeries(new CustomDrawSeriesEventArgs(series, drawOptions));
	}

	public Series getSeries() {
		return series;
	}

	public DrawOptions getDrawOptions() {
		return drawOptions;
	}

	public SeriesPointData getPointData(SeriesPoint point) {
		SeriesPointData data = pointData.get(point);
		if (data == null) {
			data = new SeriesPointData(this, point);
			pointData.put(point, data);
		}
		return data;
	}

	public ILegendItem[] getLegendItems() {
		List<ILegendItem> items = new ArrayList<ILegendItem>();
		if (series.isShowInLegend()) {
			// When each point is coloured, every actual point gets an entry labelled by its
			// argument and drawn from its own point data. Otherwise a single entry carries the
			// series legend text and null point data.
			if (series.getSeriesView().actualColorEach()) {
				for (SeriesPoint point : series.getActualPoints())
					items.add(new LegendItem(point.getArgument(), getPointData(point)));
			} else {
				items.add(new LegendItem(series.getActualLegendText(), null));
			}
		}
		return items.toArray(new ILegendItem[items.size()]);
	}

	private class LegendItem implements ILegendItem {
		private String text;
		private SeriesPointData point;

		LegendItem(String text, SeriesPointData point) {
			this.text = text;
			this.point = point;
		}

		public String getText() {
			return text;
		}

		public boolean isVisible() {
			return true;
		}

		public DrawCommand createMarkerDrawCommand(RectF bounds) {
			// Null point data marks the series entry, so its marker falls back to the series
			// options. The series options are also passed on in both cases.
			DrawOptions options = point != null ? point.getDrawOptions() : drawOptions;
			return series.createLegendMarkerDrawCommand(bounds, drawOptions, options, SeriesData.this, point);
		}
	}
}
