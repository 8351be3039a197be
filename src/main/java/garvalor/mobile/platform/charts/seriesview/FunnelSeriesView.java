/*
 * Series view that lays out each point as a closed funnel segment path inside the plot's series
 * bounds, then fills it with a top-to-bottom gradient. beginCalculate captures the bounds and a
 * copy of the actual points, so it must run before calculatePointsLayout. YIsHeight stacks
 * segments whose heights follow the values above a narrow neck; the other style sorts the points
 * and lets the values set the widths. Labels are centered in each path's bounding box, and draw
 * commands reuse the stored paths.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.FunnelTypeAppearance;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.FunnelSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class FunnelSeriesView extends SimpleSeriesView {
	/**
	 * Height and half width of the series bounds, both captured in beginCalculate.
	 */
	private float height, width2;
	private float centerX;
	private ArrayList<SeriesPoint> seriesPoints;
	private RectF seriesBounds;
	private double gap;

	/**
	 * Smallest share a segment may take: of the absolute total in YIsHeight, and of the maximum
	 * width in the other style.
	 */
	private double minFunnel;

	/**
	 * Gap between segments as a fraction of the height; at 0, segments touch.
	 */
	private transient final float GAPRATIO = 0F;
	private transient final float MINIMAL = 0.05f;
	/**
	 * The bottom tenth of the height is the neck, and the neck's half width is a tenth of width2.
	 */
	private transient final float NECKHEIGHT = 0.1f;
	private transient final float NECKWIDTH = 0.1f;

	private FunnelStyle style = FunnelStyle.YIsHeight;

	private FillStyle fillStyle = new FillStyle(this);
	private BorderStyle borderStyle = new BorderStyle(this);

	public FillStyle actualFillStyle() {
		// The view's own fill style wins unless its mode is None, in which case the appearance's
		// fill style is used.
		if (this.fillStyle.getFillMode() != FillMode.None)
			return this.fillStyle;
		return this.getAppearance().getFillStyle();
	}

	public BorderStyle getBorderStyle() {
		return this.borderStyle;
	}

	public FillStyle getFillStyle() {
		return this.fillStyle;
	}

	public FunnelStyle getStyle() {
		return style;
	}

	public void setStyle(FunnelStyle style) {
		this.style = style;
	}

	private FunnelTypeAppearance getAppearance() {
		return this.getMainAppearance().funnelTypeApperance();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new FunnelDrawOptions(this);
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new FunnelSeriesLabel(this);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new FunnelSeriesView();
	}

	@Override
	public void beginCalculate() {
		seriesBounds = getPlot().getSeriesBounds();
		centerX = seriesBounds.centerX();
		height = seriesBounds.height();
		width2 = seriesBounds.width() * 0.5f;
		gap = GAPRATIO;
		minFunnel = MINIMAL;
		// Copied so that the sort in the width style reorders this list and not the series'
		// points.
		seriesPoints = new ArrayList<SeriesPoint>(getSeries().getActualPoints());
	}

	@Override
	public List<SeriesPointLayout> calculatePointsLayout(SeriesData seriesData) {
		if (style == FunnelStyle.YIsHeight) {
			return calculatePointsLayoutForYIsHeight();
		}
		// Every style other than YIsHeight takes the width layout.
		return calculatePointsLayoutForYIsWidth();

	}

	private List<SeriesPointLayout> calculatePointsLayoutForYIsWidth() {
		List<SeriesPointLayout> result = new ArrayList<SeriesPointLayout>();
		// Sorted by first value with the largest first, so the funnel narrows downward.
		Collections.sort(seriesPoints, new SeriesPointComparator());
		double maxYValue = 0;
		int i = 0;
		for (SeriesPoint point : seriesPoints) {
			maxYValue = Math.max(maxYValue, Math.abs(point.firstValue()));
			i++;
		}
		// Each segment spans two consecutive points, so fewer than two points give an empty list;
		// n points give n - 1 segments, and the first point gets no segment of its own.
		if (i > 1) {
			SeriesPoint pointOld = seriesPoints.get(0);
			double k = 1.0f / maxYValue;
			// For example, values 100, 50 and 20 give k = 0.01 and dy = 0.5. The first segment
			// runs from the top to mid-height with half widths of width2 and 0.5 * width2. The
			// second runs from mid-height to the bottom and narrows to 0.2 * width2.
			double dy = (1.0f - gap * (i - 2)) / (i - 1);
			double sumPrev = 0;
			i = 1;
			while (i < seriesPoints.size()) {
				SeriesPoint point = seriesPoints.get(i);
				Path funnePath = new Path();
				float y0 = (float) (seriesBounds.top + height * sumPrev);
				float y1 = y0 + (float) (height * dy);
				// The top edge uses the previous point and the bottom edge uses this point, each
				// scaled to the maximum but never below 5 percent of width2.
				float w0 = (float) (width2 * Math.max(minFunnel, pointOld.firstValue() * k));
				float w1 = (float) (width2 * Math.max(minFunnel, point.firstValue() * k));
				funnePath.moveTo(centerX - w0, y0);
				funnePath.lineTo(centerX + w0, y0);
				funnePath.lineTo(centerX + w1, y1);
				funnePath.lineTo(centerX - w1, y1);
				funnePath.close();
				if (renderContext.isRegionEnabled()) {
					// The hit region and the layout belong to the lower point of each pair.
					renderContext.addRegionWithPath(funnePath, point);
				}
				result.add(new FunnelSeriesPointLayout(point, this.seriesBounds, funnePath));
				sumPrev += (dy + gap);
				pointOld = point;
				i++;
			}
		}

		return result;
	}

	private List<SeriesPointLayout> calculatePointsLayoutForYIsHeight() {
		List<SeriesPointLayout> result = new ArrayList<SeriesPointLayout>();
		// The neck starts at 90 percent of the height, and wNeck is the narrowest half width.
		float yNeckTop = seriesBounds.top + height * (1 - NECKHEIGHT);
		float wNeck = width2 * NECKWIDTH;
		double sumY = 0;
		for (SeriesPoint point : seriesPoints) {
			sumY += Math.abs(point.valueAt(0));
		}
		// All-zero values give no segments.
		if (sumY == 0) {
			return result;
		}
		// Despite its name this is a floor: each segment gets at least 5 percent of the absolute
		// total, and sumYreal adds up the floored values so that k maps them onto the full height.
		double maxFunnel = minFunnel * sumY;
		double sumYreal = 0;
		for (SeriesPoint point : seriesPoints) {
			sumYreal += Math.max(maxFunnel, Math.abs(point.valueAt(0)));
		}
		double k = (1 - gap * (seriesPoints.size() - 1)) / sumYreal;
		float yPrev = 0;
		// Iterates the series' actual points in their own order; the copy in seriesPoints was used
		// only for the totals.
		for (SeriesPoint point : getSeries().getActualPoints()) {
			Path funnePath = new Path();

			// For example, values 50, 30 and 20 give k = 0.01, so the segments cover 0 to 0.5, 0.5
			// to 0.8 and 0.8 to 1.0 of the height.
			double dY = Math.max(point.valueAt(0), maxFunnel) * k;
			float y0 = seriesBounds.top + height * yPrev;
			float y1 = y0 + (float) (height * dY);
			// A segment entirely above the neck is a trapezoid whose half width tapers linearly
			// from width2 at the top to wNeck at 0.9 of the height. With width2 at 100 and wNeck
			// at 10, the first example segment narrows from 100 to 10 + 90 * (1 - 0.5 / 0.9) = 50.
			if (y1 < yNeckTop) {
				float w0 = wNeck + (width2 - wNeck) * (1 - yPrev / (1 - NECKHEIGHT));
				float w1 = wNeck + (float) ((width2 - wNeck) * (1 - (yPrev + dY) / (1 - NECKHEIGHT)));
				funnePath.moveTo(centerX - w0, y0);
				funnePath.lineTo(centerX + w0, y0);
				funnePath.lineTo(centerX + w1, y1);
				funnePath.lineTo(centerX - w1, y1);
				funnePath.close();
			} else if (y0 < yNeckTop) {
				// A segment crossing the neck top tapers down to the neck and then runs straight
				// at neck width to y1. The example's third segment starts at 10 + 90 * (1 - 0.8 /
				// 0.9) = 20.
				float w0 = wNeck + (width2 - wNeck) * (1 - yPrev / (1 - NECKHEIGHT));
				funnePath.moveTo(centerX - w0, y0);
				funnePath.lineTo(centerX + w0, y0);
				funnePath.lineTo(centerX + wNeck, yNeckTop);
				funnePath.lineTo(centerX + wNeck, y1);
				funnePath.lineTo(centerX - wNeck, y1);
				funnePath.lineTo(centerX - wNeck, yNeckTop);
				funnePath.close();
			} else {
				// A segment lying wholly in the neck is a rectangle of neck width.
				funnePath.moveTo(centerX - wNeck, y0);
				funnePath.lineTo(centerX + wNeck, y0);
				funnePath.lineTo(centerX + wNeck, y1);
				funnePath.lineTo(centerX - wNeck, y1);
				funnePath.close();
			}
			if (renderContext.isRegionEnabled()) {
				renderContext.addRegionWithPath(funnePath, point);
			}
			result.add(new FunnelSeriesPointLayout(point, this.seriesBounds, funnePath));
			// yPrev is kept as a fraction of the height, not in pixels.
			yPrev += (dY + gap);
		}

		return result;
	}

	@Override
	public List<SeriesLabelLayout> calculateSeriesLabelsLayout(SeriesData seriesData,
			List<SeriesPointLayout> oldPointLayouts) {
		FunnelSeriesLabel label = (FunnelSeriesLabel) getSeries().getLabel();
		List<SeriesLabelLayout> result = new ArrayList<SeriesLabelLayout>();
		for (SeriesPointLayout pointLayout : oldPointLayouts) {
			SeriesPoint point = pointLayout.seriesPoint();
			final FunnelSeriesPointLayout layout = (FunnelSeriesPointLayout) pointLayout;
			RectF box = new RectF();
			// The label anchor is the center of the path's bounding box, with the label centered
			// both ways.
			layout.getPath().computeBounds(box, false );
			final String labelText = label.getSeriesPointLable(point);
			PointF[] anchorPoints = new PointF[] { new PointF(box.centerX(), box.centerY()) };
			SeriesLabelLayout labelLayout = label.calculateLayout(point.getPointData(), anchorPoints, labelText,
					Alignment.Center, Alignment.Center);
			result.add(labelLayout);


		}
		return result;

	}



	@Override
	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout layout, DrawOptions drawOptions) {
		FunnelSeriesPointLayout pointleLayout = (FunnelSeriesPointLayout) layout;
		// The second gradient color is adjusted for whether the point is the hit object.
		DrawColor color = getAcutalDrawColor(drawOptions, pointleLayout.seriesPoint());
		DrawColor color2 = CommonUtils.correctColorForState(drawOptions.getColor2(),
				isHitObject(pointleLayout.seriesPoint()));
		return this.createFunnelDrawCommand(drawOptions, pointleLayout.path, color, color2);
	}

	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF bounds, DrawOptions defaultDrawOption,
			DrawOptions drawOptions) {
		// The legend icon is a small funnel: full width at the top, tapering in by dx down to half
		// height, then a straight neck. A 35 by 20 box gives dx = 10 and a 15-wide neck over the
		// lower 10.
		Path path = new Path();
		float h = bounds.height() / (float) 2.0;
		float dx = bounds.width() / (float) 3.5;
		path.moveTo(bounds.left, bounds.top);
		path.lineTo(bounds.right, bounds.top);
		path.lineTo(bounds.right - dx, bounds.bottom - h);
		path.lineTo(bounds.right - dx, bounds.bottom);
		path.lineTo(bounds.left + dx, bounds.bottom);
		path.lineTo(bounds.left + dx, bounds.bottom - h);
		path.close();
		return this.createFunnelDrawCommand(drawOptions, path, drawOptions.getColor(), drawOptions.getColor2());
	}

	protected DrawCommand createFunnelDrawCommand(DrawOptions drawOptions, Path path, DrawColor color, DrawColor color2) {
		// Works on a clone, so forcing gradient mode leaves the draw options' own fill style
		// unchanged; the draw options must be FunnelDrawOptions for the cast to hold.
		FillStyle fillStyle = (FillStyle) ((FunnelDrawOptions) drawOptions).getFillStyle().clone();
		fillStyle.setFillMode(FillMode.Gradient);
		fillStyle.setGradientMode(GradientMode.TopToBottom);
		fillStyle.setColor2(color2);
		return new PathDrawCommand(path, color, fillStyle, null);
	}

	protected class FunnelSeriesPointLayout extends SeriesPointLayout {
		private RectF bounds;
		private Path path;

		public FunnelSeriesPointLayout(SeriesPoint point, RectF bounds, Path path) {
			super(point);
			this.bounds = bounds;
			this.path = path;
		}

		@Override
		public RectF getPointRect() {
			// Reports the whole series bounds, the same for every segment; the segment's own shape
			// is held in path.
			return bounds;
		}

		public Path getPath() {
			return path;
		}

	}

	private class SeriesPointComparator implements Comparator<SeriesPoint> {
		@Override
		public int compare(SeriesPoint p1, SeriesPoint p2) {
			// Negated so that larger first values sort first.
			return -Double.compare(p1.firstValue(), p2.firstValue());
		}
	}

}
