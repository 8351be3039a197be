/*
 * Adds no settings to the base marker. createObjectForClone supplies a new instance made with the
 * constructor that takes no owner.
 */
package garvalor.mobile.platform.charts.marker;

import garvalor.mobile.platform.charts.ChartElement;

/** The square marker of point views. */
public class SimpleMarker extends MarkerBase {
	protected SimpleMarker() {
	}

	public SimpleMarker(ChartElement owner) {
		super(owner);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new SimpleMarker();
	}
}
