package garvalor.mobile.platform.charts.marker;

import garvalor.mobile.platform.charts.ChartElement;

/** The marker of line views: a smaller square at each point of the line. */
public class PointMarker extends SimpleMarker {
	protected PointMarker() {
		// Both constructors set 6, so a clone starts from the same default.
		setSize(6);
	}

	public PointMarker(ChartElement owner) {
		super(owner);
		setSize(6);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PointMarker();
	}
}
