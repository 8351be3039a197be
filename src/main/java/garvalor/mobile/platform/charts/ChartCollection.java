package garvalor.mobile.platform.charts;

import java.util.ArrayList;

/** Typed list of chart parts; owned collections override add to set the owner. */
public class ChartCollection<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public ChartCollection() {
	}
}
