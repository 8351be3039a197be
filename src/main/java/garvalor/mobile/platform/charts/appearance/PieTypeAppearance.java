package garvalor.mobile.platform.charts.appearance;

/** Default fill of pie slices: a gradient from the point colour to its second colour. */
public class PieTypeAppearance {
	private final FillStyle fillStyle = new FillStyle();

	/**
	 * The gradient mode is left at FillStyle's default, unlike the funnel appearance, which sets
	 * TopToBottom.
	 */
	public PieTypeAppearance() {
		fillStyle.setFillMode(FillMode.Gradient);
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}
}
