package garvalor.mobile.platform.charts;

/** Side of its base point that a text sits on. */
public enum NearTextPosition {
	Left, Right, Top, Bottom
}
