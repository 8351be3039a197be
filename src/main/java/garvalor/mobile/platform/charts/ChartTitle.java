package garvalor.mobile.platform.charts;

/** A chart title docked to one side of the chart. */
public class ChartTitle extends DockableTitle {
	public ChartTitle() {
		super();
	}

	public ChartTitle(String text, DockStyle dockStyle) {
		super(text, dockStyle);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new ChartTitle();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// Only the dock side is added here; text, font and colour come from TitleItem.assign.
		if (source instanceof ChartTitle)
			setDockStyle(((ChartTitle) source).getDockStyle());
	}
}
