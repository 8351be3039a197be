package garvalor.mobile.platform.charts.appearance;

/** Default fill of funnel and pyramid slices: a top-to-bottom gradient. */
public class FunnelTypeAppearance {
	private final FillStyle fillStyle = new FillStyle();

	public FunnelTypeAppearance() {
		fillStyle.setFillMode(FillMode.Gradient);
		fillStyle.setGradientMode(garvalor.mobile.platform.charts.graphics.GradientMode.TopToBottom);
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}
}
