package garvalor.mobile.platform.charts.series;

import garvalor.mobile.platform.charts.ChartCollection;

/** The points of a series; adding a point sets its owner and its index. */
public class SeriesPointCollection extends ChartCollection<SeriesPoint> {
	private static final long serialVersionUID = 1L;
	private SeriesBase owner;

	public SeriesPointCollection(SeriesBase owner) {
		this.owner = owner;
	}

	@Override
	public boolean add(SeriesPoint point) {
		point.setOwner(owner);
		// The index is the count before adding, so points are numbered 0, 1, 2 in the order they
		// are added.
		point.setIndex(size());
		return super.add(point);
	}
}
