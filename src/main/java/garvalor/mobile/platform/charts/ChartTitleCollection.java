package garvalor.mobile.platform.charts;

/** Titles of a chart; adding a title makes the chart its owner. */
public class ChartTitleCollection extends ChartCollection<ChartTitle> {
	private static final long serialVersionUID = 1L;
	private ChartControl owner;

	public ChartTitleCollection(ChartControl owner) {
		this.owner = owner;
	}

	@Override
	public boolean add(ChartTitle title) {
		// The owner is set before adding so the title's changes reach this chart. The list's other
		// add methods do not set it.
		title.setOwner(owner);
		return super.add(title);
	}
}
