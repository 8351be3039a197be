package garvalor.mobile.platform.charts.graphics;

/** Hatch pattern of a brush. */
public enum HatchStyle {
	BACKWARDDIAGONAL, FORWARDDIAGONAL, HORIZONTAL, VERTICAL
}
