/*
 * Holds the screen points computed for a line series next to its series layout; the list reference
 * is stored as given, and the line painter reads it.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;

import java.util.ArrayList;

public class LineWholeSeriesLayout extends WholeSeiesLayout {

	private ArrayList<PointF> points;

	public LineWholeSeriesLayout(SeriesLayout seriesLayout,
			ArrayList<PointF> points) {
		super(seriesLayout);
		this.points = points;
	}

	public ArrayList<PointF> getPoints() {
		return points;
	}

}
