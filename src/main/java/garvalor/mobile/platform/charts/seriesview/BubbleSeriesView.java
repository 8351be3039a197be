/*
 * Point series view that draws each point as a bubble sized by its second value, and that fades
 * palette colors by an opacity. beginCalculate scans the actual points for the largest second
 * value and sets the scale, so it must run before calculateSeriesPointLayout. That method uses the
 * scale to size each bubble, switches the point's marker fill to a white gradient and, when
 * regions are enabled, registers a hit area.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.BubbleSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

public class BubbleSeriesView extends PointSeriesView {

	/**
	 * Half sizes in pixels, set in beginCalculate: a minimum of 10, plus up to deltaSize (10) more
	 * for the largest value.
	 */
	private int deltaSize, minSize;
	/**
	 * Pixels per unit of the second value, computed as deltaSize divided by the largest second
	 * value.
	 */
	private double coef;
	private int opacity = 0xff;

	public BubbleSeriesView() {
		// Subclasses change the starting opacity by overriding getDefaultOpacity; 0xff is fully
		// opaque.
		this.opacity = getDefaultOpacity();
	}

	public int getOpacity() {
		return this.opacity;
	}

	public void setOpacity(int apacity) {
		this.opacity = apacity;
	}

	@Override
	public DrawColor actualColor() {
		DrawColor res = super.actualColor();
		// Alpha is applied only when a palette color is in use; otherwise the color from super is
		// returned unchanged.
		return isPaletteColorUsed() ? res.colorWithAlpha(opacity) : res;
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new BubbleSeriesLabel(this);
	}

	@Override
	public void beginCalculate() {
		super.beginCalculate();
		minSize = 10;
		deltaSize = 20 - minSize;
		coef = 0;
		for (SeriesPoint point : getSeries().getActualPoints()) {
			// Points with fewer than two values are left out of the maximum.
			if (point.getValues().length >= getPointDimension()) {
				coef = Math.max(coef, point.valueAt(1));
			}
		}
		// With a largest second value of 40, coef becomes 10 / 40 = 0.25.
		coef = deltaSize / coef;
	}

	@Override
	public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint point) {
		PointF loc = this.getMarkerPoint(this.renderContext, (SeriesPoint) point, 0);
		PointDrawOptions options = (PointDrawOptions) point.getPointData().getDrawOptions();
		// Mutates the point's own draw options, so each layout pass forces its marker to a
		// gradient from top-left to bottom-right ending in white.
		options.getMarker().getFillStyle().setFillMode(FillMode.Gradient);
		options.getMarker().getFillStyle().setGradientMode(GradientMode.TopLeftToBottomRight);
		options.getMarker().getFillStyle().setColor2(DrawColor.WHITE);
		RectF rect = new RectF(loc.x, loc.y, loc.x, loc.y);
		if (((SeriesPoint) point).getValues().length >= getPointDimension()) {
			// A negative inset grows the rect around loc: a value of 20 with coef 0.25 gives 10 +
			// 5 = 15 on each side, a 30-pixel bubble, and the int cast drops any fraction.
			rect.inset(-(int) (minSize + coef * point.valueAt(1)), -(int) (minSize + coef * point.valueAt(1)));
		} else {
			rect.inset(-minSize, -minSize);
		}
		if (renderContext.isRegionEnabled()) {
			// The hit area is a square centered on the point and at least 15 pixels wide, so even
			// small bubbles get a 15-pixel target.
			float selectWidth = Math.max(rect.width(), 15);
			float dx = selectWidth / 2;
			float dy = selectWidth / 2;
			RectF selectRect = new RectF(loc.x - dx, loc.y - dy, loc.x - dx + 2 * dx, loc.y - dy + 2 * dy);
			renderContext.addRegionWithRect(selectRect, (SeriesPoint) point);
		}
		return new PointSeriesPointLayout((SeriesPoint) point, loc, new Dimension(rect));
	}

	protected int getDefaultOpacity() {
		return 0xff;
	}

	@Override
	protected int getPointDimension() {
		return 2;
	}
}
