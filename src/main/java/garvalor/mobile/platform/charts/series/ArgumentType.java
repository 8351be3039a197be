package garvalor.mobile.platform.charts.series;

/** Kind of the point arguments; arguments are category texts. */
public enum ArgumentType {
	Argument
}
