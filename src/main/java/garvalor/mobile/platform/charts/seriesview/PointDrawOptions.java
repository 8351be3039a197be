/*
 * Drawing options for point-style series. Each instance owns a clone of its view's marker, so
 * later changes to the options' marker leave the view's marker alone. The protected constructor,
 * used for clones, leaves the marker null. assign then fills it by cloning the source marker, or
 * copies into the marker already held.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.marker.MarkerBase;

public class PointDrawOptions extends DrawOptions {

	private MarkerBase marker;

	public PointDrawOptions(PointSeriesView view) {
		super(view);
		marker = (MarkerBase) view.marker.clone();
	}
	
	public PointDrawOptions(RadarPointSeriesView view) {
		super(view);
		marker = (MarkerBase) view.getMarker().clone();
	}

	public MarkerBase getMarker() {
		return marker;
	}

	protected PointDrawOptions() {
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PointDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (getClass().isInstance(source)) {
			PointDrawOptions src = (PointDrawOptions) source;
			// The first assign after cloning creates the marker; later assigns reuse the existing
			// marker object.
			if (this.marker == null)
				this.marker = (MarkerBase) src.marker.clone();
			else
				this.marker.assign(src.marker);
		}
	}

}
