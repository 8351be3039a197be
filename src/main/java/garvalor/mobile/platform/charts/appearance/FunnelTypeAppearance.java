package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.GradientMode;

/** Default fill of funnel and pyramid slices: a top-to-bottom gradient. */
public class FunnelTypeAppearance {
	private final FillStyle fillStyle = new FillStyle();

	/**
	 * Each MainAppearance owns a separate instance, so changing this fill style affects one
	 * appearance only.
	 */
	public FunnelTypeAppearance() {
		fillStyle.setFillMode(FillMode.Gradient);
		fillStyle.setGradientMode(GradientMode.TopToBottom);
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}
}
