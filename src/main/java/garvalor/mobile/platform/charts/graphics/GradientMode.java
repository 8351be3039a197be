/*
 * Lists the twelve directions a gradient fill can run, including from or toward the centre along
 * either axis.
 */
package garvalor.mobile.platform.charts.graphics;

/** Direction of a gradient fill. */
public enum GradientMode {
	LeftToRight, RightToLeft, TopToBottom, BottomToTop, BottomLeftToTopRight, BottomRightToTopLeft,
	FromCenterHorizontal, FromCenterVertical, ToCenterHorizontal, ToCenterVertical, TopLeftToBottomRight,
	TopRightToBottomLeft
}
