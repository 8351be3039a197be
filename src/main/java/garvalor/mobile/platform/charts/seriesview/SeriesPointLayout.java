package garvalor.mobile.platform.charts.seriesview;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.series.SeriesPoint;

/** Layout of one point: where and how big it is drawn. */
public abstract class SeriesPointLayout {
	private SeriesPoint seriesPoint;

	public SeriesPointLayout(SeriesPoint seriesPoint) {
		this.seriesPoint = seriesPoint;
	}

	public SeriesPoint seriesPoint() {
		return seriesPoint;
	}

	/**
	 * Markers fill this rect, and labels are anchored just above its top centre.
	 */
	public abstract RectF getPointRect();
}
