package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** A named look of the whole chart: background, legend, plot areas, axes and slice fills. */
public class MainAppearance {
	private final String name;
	private final ChartAppearance chartAppearance;
	private final PlotAppearance xyPlotAppearance;
	private final PlotAppearance radarPlotAppearance;
	private final AxisAppearance axisAppearance;
	private final FunnelTypeAppearance funnelTypeAppearance = new FunnelTypeAppearance();
	private final PieTypeAppearance pieTypeAppearance = new PieTypeAppearance();

	/**
	 * back: chart background; plot: series area background; text: titles, legend and labels;
	 * line: axes and borders; grid: grid lines.
	 */
	public MainAppearance(String name, int back, int plot, int text, int line, int grid) {
		this.name = name;
		// This one DrawColor is shared by the legend border, both plot borders and the axis line.
		// Every other colour gets its own instance.
		DrawColor lineColor = new DrawColor(line);
		chartAppearance = new ChartAppearance(new DrawColor(back), new DrawColor(text),
				new LegendAppearance(new DrawColor(back), new DrawColor(text), lineColor));
		// The XY and radar plot appearances are built alike but are separate objects, each with
		// its own Solid fill style.
		xyPlotAppearance = new PlotAppearance(new DrawColor(plot), lineColor);
		radarPlotAppearance = new PlotAppearance(new DrawColor(plot), lineColor);
		// Grid lines always have thickness 1 here.
		axisAppearance = new AxisAppearance(lineColor, new DrawColor(text), new GridLinesAppearance(new DrawColor(grid), 1));
	}

	public String getName() {
		return name;
	}

	public ChartAppearance chartAppearance() {
		return chartAppearance;
	}

	public PlotAppearance xyPlotAppearance() {
		return xyPlotAppearance;
	}

	public PlotAppearance radarPlotAppearance() {
		return radarPlotAppearance;
	}

	public AxisAppearance axisAppearance() {
		return axisAppearance;
	}

	public FunnelTypeAppearance funnelTypeApperance() {
		return funnelTypeAppearance;
	}

	public PieTypeAppearance pieTypeApperance() {
		return pieTypeAppearance;
	}
}
