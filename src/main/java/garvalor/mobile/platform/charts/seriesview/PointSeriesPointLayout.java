/*
 * Layout of a single point: a centre location plus a marker size, both copied on construction,
 * with the point rect centred on the location.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class PointSeriesPointLayout extends SeriesPointLayout {
	public PointF location;

	public Dimension size;
	
	public PointSeriesPointLayout(SeriesPoint seriesPoint, PointF location, Dimension size){
		super(seriesPoint);
		this.location = new PointF(location.x, location.y);
		this.size = new Dimension(size);
	}

	@Override
	public RectF getPointRect() {
		// The rect is centred on the location: location (50,40) with a 10 by 10 size gives 45,35
		// to 55,45.
		float left = (float) (location.x - size.width * 0.5F);
		float top = (float) (location.y - size.height * 0.5F);
		return new RectF(left, top, left + size.width, top + size.height);
	}

}
