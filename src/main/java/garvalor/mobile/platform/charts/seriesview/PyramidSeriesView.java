/*
 * Lays out a pyramid series as stacked horizontal slices of one triangle. The triangle's apex sits
 * at the top centre of the plot's series bounds, and each slice's area is proportional to the
 * absolute first value of its point. beginCalculate must run first, because it caches the bounds
 * geometry and a copy of the series' actual points. calculatePointsLayout turns those points into
 * closed four-sided paths. The paths then feed the label layout, which centres each label on its
 * slice, and the draw commands, which fill each path with a top-to-bottom gradient.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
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
import garvalor.mobile.platform.charts.internal.MathUtils;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.PyramidSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class PyramidSeriesView extends SimpleSeriesView {

	/**
	 * Gap between slices as a fraction of the full pyramid depth, copied into gap by
	 * beginCalculate; at zero the slices touch.
	 */
	private final transient float GAPRATIO = 0;

	/**
	 * Smallest share of the total any slice gets, so a point whose value is under 5% of the sum is
	 * sized as if it were 5%.
	 */
	private final transient float MINIMAL = 0.05f;

	private double gap;

	private double minPyramid;

	private RectF seriesBounds;

	/**
	 * Cached by beginCalculate; width2 is half the series width, the half-width the pyramid
	 * reaches at its base.
	 */
	private float height, width2, centerX;

	private FillStyle fillStyle = new FillStyle(this);

	private BorderStyle borderStyle = new BorderStyle(this);

	private ArrayList<SeriesPoint> seriesPoints;

	public PyramidSeriesView() {
	}

	/**
	 * Uses this view's own fill style unless its mode is None, then falls back to the funnel-type
	 * appearance's style.
	 */
	public FillStyle actualFillStyle() {
		if (this.fillStyle.getFillMode() != FillMode.None) {
			return fillStyle;
		} else {
			return getAppearance().getFillStyle();
		}
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	private FunnelTypeAppearance getAppearance() {
		return getMainAppearance().funnelTypeApperance();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new PyramidDrawOptions(this);
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new PyramidSeriesLabel(this);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PyramidSeriesView();
	}

	@Override
	public void beginCalculate() {
		// Must run before calculatePointsLayout, which reads every field set here; the points are
		// copied into a new list that the layout then iterates.
		seriesBounds = getPlot().getSeriesBounds();
		centerX = seriesBounds.centerX();
		height = seriesBounds.height();
		width2 = 0.5f * seriesBounds.width();
		gap = GAPRATIO;
		minPyramid = MINIMAL;
		seriesPoints = new ArrayList<SeriesPoint>(getSeries()
				.getActualPoints());
	}

	@Override
	public List<SeriesPointLayout> calculatePointsLayout(SeriesData seriesData) {
		return calculateSeriesLabelsLayoutForSurface(seriesData);
	}

	private List<SeriesPointLayout> calculateSeriesLabelsLayoutForSurface(
			SeriesData seriesData) {
		ArrayList<SeriesPointLayout> layouts = new ArrayList<SeriesPointLayout>();
		// A slice's depth is found from its area: the triangle's width grows linearly with depth
		// from the apex, so the area between depths t1 and t1+t2 is proportional to t2^2 +
		// 2*t1*t2.
		double sum = 0;
		int count = 0;
		for (SeriesPoint seriesPoint : seriesPoints) {
			sum += Math.abs(seriesPoint.firstValue());
			count++;
		}
		// all is the depth of a pyramid holding the whole sum, and it is used only to scale the
		// gap.
		double all = getSurfaceHeight(0, sum);
		double stBottom = 0;
		float stTop;
		double[] tops = new double[count];
		double[] bottoms = new double[count];
		stTop = 0;
		// Example with values 1 and 3: the sum is 4 and the floor is 0.2. The first slice solves
		// t2^2 = 1, giving depths 0..1; the second solves t2^2 + 2*t2 = 3, giving 1..2, so
		// stBottom ends at 2.
		double minCalculateHeight = minPyramid * sum;
		for (int i = 0; i < count; i++) {
			double surHeight = getSurfaceHeight(stBottom, Math.max(
					minCalculateHeight,
					Math.abs(seriesPoints.get(i).firstValue())));
			tops[i] = stTop;
			stBottom = stTop + surHeight;
			bottoms[i] = stBottom;
			stTop = (float) (stTop + (surHeight + gap * all));
		}
		// Normalises the total depth to 1: with the example ratio of 0.5 the slices fill the top
		// and bottom halves of the bounds, and the last bottom reaches full width. With no points
		// the loop below adds nothing.
		double ratio = 1 / stBottom;
		float currentTop, currentBottom, currentTopHalf, currentBottomHalf;
		for (int i = 0; i < seriesPoints.size(); i++) {
			SeriesPoint point = seriesPoints.get(i);
			currentTop = (float) (seriesBounds.top + height * ratio * tops[i]);
			currentBottom = (float) (seriesBounds.top + height * ratio
					* bottoms[i]);
			// Half-widths scale with depth, so every slice edge lies on the two sides of the same
			// triangle.
			currentTopHalf = (float) (width2 * ratio * tops[i]);
			currentBottomHalf = (float) (width2 * ratio * bottoms[i]);
			Path path = new Path();
			path.moveTo(centerX - currentTopHalf, currentTop);
			path.lineTo(centerX + currentTopHalf, currentTop);
			path.lineTo(centerX + currentBottomHalf, currentBottom);
			path.lineTo(centerX - currentBottomHalf, currentBottom);
			path.close();
			// Registers the slice outline for its point when the render context collects regions.
			if (renderContext.isRegionEnabled()) {
				renderContext.addRegionWithPath(path, point);
			}
			layouts.add(new PyramidSeriesPointLayout(point, seriesBounds, path));
		}
		return layouts;
	}

	/**
	 * Solves t2^2 + 2*t1*t2 = sArea and returns the larger root, or 0 when
	 * there is no solution.
	 */
	private double getSurfaceHeight(double t1, double sArea) {
		// Stays 0 when solveQuadratic returns null. With t1 at least 0 and a positive area the two
		// roots have opposite signs, so the larger root is the only usable depth.
		double t2 = 0;
		double[] result = MathUtils.solveQuadratic(1, 2d * t1, -sArea);
		if (result != null) {
			if (result.length > 1) {
				t2 = Math.max(result[0], result[1]);
			} else {
				t2 = result[0];
			}
		}
		return t2;
	}

	@Override
	public List<SeriesLabelLayout> calculateSeriesLabelsLayout(
			SeriesData seriesData, List<SeriesPointLayout> layouts) {
		// Each layout must be a PyramidSeriesPointLayout produced by calculatePointsLayout; the
		// label is anchored at the centre of its slice's bounding box.
		PyramidSeriesLabel label = (PyramidSeriesLabel) getSeries().getLabel();
		List<SeriesLabelLayout> seriesLabelLayouts = new ArrayList<SeriesLabelLayout>();
		for (SeriesPointLayout layout : layouts) {
			SeriesPoint point = layout.seriesPoint();
			PyramidSeriesPointLayout pyramidLayout = (PyramidSeriesPointLayout) layout;
			RectF bounds = new RectF();
			pyramidLayout.getPath().computeBounds(bounds, false);
			String text = label.getSeriesPointLable(point);
			PointF[] anchors = new PointF[] { new PointF(bounds.centerX(),
					bounds.centerY()) };
			SeriesLabelLayout labelLayout = label.calculateLayout(
					point.getPointData(), anchors, text, Alignment.Center,
					Alignment.Center);
			seriesLabelLayouts.add(labelLayout);
		}
		return seriesLabelLayouts;
	}

	@Override
	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout layout,
			DrawOptions options) {
		PyramidSeriesPointLayout pyramidLayout = (PyramidSeriesPointLayout) layout;
		DrawColor color = getAcutalDrawColor(options,
				pyramidLayout.seriesPoint());
		// The hit-state-adjusted second colour becomes the lower colour of the slice's gradient.
		DrawColor borderColor = CommonUtils.correctColorForState(options
				.getColor2(), isHitObject(pyramidLayout.seriesPoint()));
		return createPyramidDrawCommand(options, pyramidLayout.path, color,
				borderColor);
	}

	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF bounds,
			DrawOptions legendMarkerDrawOptions, DrawOptions actualPointOptions) {
		// The legend marker is a plain triangle, with its apex at the top centre of the marker
		// bounds.
		Path pyramid = new Path();
		pyramid.moveTo(bounds.centerX(), bounds.top);
		pyramid.lineTo(bounds.right, bounds.bottom);
		pyramid.lineTo(bounds.left, bounds.bottom);
		pyramid.close();
		return createPyramidDrawCommand(actualPointOptions, pyramid,
				actualPointOptions.getColor(), actualPointOptions.getColor2());
	}

	protected DrawCommand createPyramidDrawCommand(DrawOptions options,
			Path pyramid, DrawColor color, DrawColor borderColor) {
		// options must be a PyramidDrawOptions. The forced top-to-bottom gradient from color to
		// borderColor is applied to a clone of its fill style, not to the style itself.
		PyramidDrawOptions pyramidDrawOptions = (PyramidDrawOptions) options;
		FillStyle fillStyle = (FillStyle) pyramidDrawOptions.getFillStyle()
				.clone();
		fillStyle.setFillMode(FillMode.Gradient);
		fillStyle.setGradientMode(GradientMode.TopToBottom);
		fillStyle.setColor2(borderColor);
		return new PathDrawCommand(pyramid, color, fillStyle, null);
	}

	/**
	 * Pairs a point with its slice outline; getPointRect returns the whole series bounds, not the
	 * slice's own box.
	 */
	protected class PyramidSeriesPointLayout extends SeriesPointLayout {

		private RectF bounds;
		private Path path;

		public PyramidSeriesPointLayout(SeriesPoint seriesPoint, RectF bounds,
				Path path) {
			super(seriesPoint);
			this.bounds = bounds;
			this.path = path;
		}

		@Override
		public RectF getPointRect() {
			return bounds;
		}

		public Path getPath() {
			return path;
		}
	}

}
