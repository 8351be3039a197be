package garvalor.mobile.platform.charts.graphics;

/** Anchor point of a text rectangle that rotated text turns about. */
public enum TextRoation {
	LeftTop, CenterTop, RightTop, LeftCenter, CenterCenter, RightCenter, LeftBottom, CenterBottom, RightBottom
}
