/*
 * Key that decides whether series share a side-by-side slot. A non-stacked series matches only
 * itself. Stacked series match when their views have the same class and they share a non-null
 * stack group. equals also accepts a Series and applies the same test to it.
 */
package garvalor.mobile.platform.charts.internal;

import garvalor.mobile.platform.charts.series.Series;

public final class SideBySideItem {

	private Class viewClassType;
	private String group;
	private Series series;

	public SideBySideItem(Series series) {
		viewClassType = series.getSeriesView().getClass();
		group = series.getStackGroup();
		// A null series marks the item as stacked, which switches equals to the class-and-group
		// test.
		this.series = series.getSeriesView().isStacked() ? null : series;
	}

	public Class getType() {
		return this.viewClassType;
	}

	public String getGroup() {
		return this.group;
	}

	public Series getSeries() {
		return series;
	}

	@Override
	public boolean equals(Object item1) {
		if (getClass().isInstance(item1)) {
			SideBySideItem item = (SideBySideItem) item1;
			if (this.series != null)
				return this.series.equals(item.series);
			else if (!(this.viewClassType.equals(item.viewClassType)))
				return false;
			else if (group != null)
				return group.equals(item.group);
			else
				return false;
		} else if (Series.class.isInstance(item1)) {
			Series series1 = (Series) item1;
			if (this.series != null)
				return this.series.equals(series1);
			else if (!(this.viewClassType.equals(series1.getSeriesView().getClass())))
				return false;
			else if (group != null)
				return group.equals(series1.getStackGroup());
		}
		return false;
	}

}
