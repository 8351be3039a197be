/*
 * Lays out and draws a pie series, one sector per actual point. beginCalculate must run first: it
 * measures each shown label, sums every point's value into allValue and fits a square pieBounds
 * centred in the plot's series bounds, leaving room for outside labels. calculatePointsLayout
 * turns each point's share of allValue into a sector path and hit region.
 * calculateSeriesLabelsLayout walks the same points in the same order to place each label at its
 * sector's middle angle with leader lines. Each sector is filled with a gradient from the point's
 * colour to a second colour.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.PieTypeAppearance;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.PieSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class PieSeriesView extends SimpleSeriesView {
	public static final float MINIMALSIZE = 0.25f;

	private FillStyle fillStyle = new FillStyle(this);
	private BorderStyle borderStyle = new BorderStyle(this);

	private RectF pieBounds;
	private Label labels[];
	private boolean outsideLabels;

	private boolean alignLabels;

	private float radius;
	private float centerX;
	private float centerY;
	private double allValue;
	private int tickSize;
	private int aOffset;
	private float labelOffset;

	/**
	 * The view's own fill is used unless its mode is None, in which case the pie appearance's fill
	 * applies.
	 */
	public FillStyle actualFillStyle() {
		if (fillStyle.getFillMode() != FillMode.None)
			return fillStyle;
		else
			return getAppearance().getFillStyle();
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	private PieTypeAppearance getAppearance() {
		return (PieTypeAppearance) getMainAppearance().pieTypeApperance();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new PieDrawOptions(this);
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new PieSeriesLabel(this);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PieSeriesView();
	}

	@Override
	public void beginCalculate() {
		// These layout settings are reset on every pass; calculateSeriesLabelsLayout reads them.
		outsideLabels = true;
		alignLabels = true;
		tickSize = 4;
		aOffset = 0;
		labelOffset = 0.75f;
		// This local shadows the field of the same name; the field is only assigned the final
		// square at the end.
		RectF pieBounds = getPlot().getSeriesBounds();
		centerX = pieBounds.centerX();
		centerY = pieBounds.centerY();
		RectF rect = new RectF(pieBounds);
		PointF maxSize = new PointF(0, 0);
		// This local, not the 0.75 field, is what the radius subtracts below; it starts at 0 and
		// the loop keeps it at least 0.
		float labelOffset = 0;
		// The radius never drops below an eighth of the shorter side, for example 37 for a 400 by
		// 300 area.
		int MINIM_WIDTH = (int) (Math.min(rect.width(), rect.height()) * 0.125f);
		List<SeriesPoint> actualPoints = getSeries().getActualPoints();
		// Labels are indexed like actualPoints; a slot stays null when that point's label is
		// hidden.
		labels = new Label[actualPoints.size()];
		allValue = 0;
		for (int i = 0; i < labels.length; i++) {
			SeriesPoint seriesPoint = actualPoints.get(i);
			// Every point counts toward the total, whether or not its label is shown.
			allValue += seriesPoint.valueAt(0);
			labelOffset = Math.max(labelOffset, 0);
			if (seriesPoint.isShowLabel()) {
				labels[i] = new Label(seriesPoint, getSeries().getLabel());
				maxSize.x = Math.max(maxSize.x, labels[i].width);
				maxSize.y = Math.max(maxSize.y, labels[i].height);
			}
		}
		if (outsideLabels) {
			float offsetX = maxSize.x + tickSize;
			float offsetY = maxSize.y / 2 + tickSize;
			// Reserves the widest label plus the tick on the left and right, and half the tallest
			// label plus the tick above and below. With 60 by 20 labels and a tick of 4, a 400 by
			// 300 area shrinks to 272 by 272, giving a radius of 136.
			rect.inset(offsetX, offsetY);
		}
		radius = (float) Math.max(MINIM_WIDTH,
				Math.min(rect.width(), rect.height()) / 2 - labelOffset);
		// pieBounds is a square around the plot centre, so the sectors stay circular.
		rect.set(centerX - radius, centerY - radius, centerX + radius,
				centerY + radius);
		this.pieBounds = new RectF(rect);
	}

	@Override
	public List<SeriesPointLayout> calculatePointsLayout(SeriesData seriesData) {
		ArrayList<SeriesPointLayout> list = new ArrayList<SeriesPointLayout>();
		float currentAngle = 0f;
		Path path;
		RectF pieRect = new RectF();
		for (SeriesPoint seriesPoint : getSeries().getActualPoints()) {
			path = new Path();
			// Each sweep is the point's share of 360 degrees; values 1 and 3 give 90 and 270.
			float sweepAngle = (float) (seriesPoint.valueAt(0) * 360.0 / allValue);
			// The same RectF is reset to pieBounds for each point and stored in every layout, so
			// each sector reports the whole pie as its point rect.
			pieRect.set(this.pieBounds);
			// Sectors start at 0 degrees and follow one another in point order, each beginning
			// where the previous one ended.
			computeSectorPath(pieRect, currentAngle, sweepAngle, path);

			// The hit region is the sector shape itself, tied to its point.
			if (renderContext.isRegionEnabled())
				renderContext.addRegionWithPath(path, seriesPoint);
			SeriesPointLayout pointLayout = new PieSeriesPointLayout(
					seriesPoint, pieRect, path);

			list.add(pointLayout);
			currentAngle += sweepAngle;
		}
		return list;
	}

	@Override
	public List<SeriesLabelLayout> calculateSeriesLabelsLayout(
			SeriesData seriesData, List<SeriesPointLayout> pointsLayout) {
		float radiusTemp = radius;
		// This is radians per unit of value, so a point's value times it gives the same share as
		// its sector sweep.
		double angle = 2 * Math.PI / allValue;
		float currentAngle = (float) Math.toRadians(aOffset);
		float actualRadius;
		double x1;
		double y1;
		PieSeriesLabel sLabel = (PieSeriesLabel) getSeries().getLabel();
		List<SeriesLabelLayout> labelsLayout = new ArrayList<SeriesLabelLayout>();
		RectF bounds = getPlot().getSeriesBounds();
		for (int i = 0; i < labels.length; i++) {
			SeriesPoint seriesPoint = (SeriesPoint) getSeries()
					.getActualPoints().get(i);
			Label label = labels[i];
			float pieAngle = (float) (seriesPoint.valueAt(0) * angle);
			// The middle of the sector, taken modulo a full turn; for values 1 and 3 the first
			// label sits at a quarter of pi.
			float averageAngle = (float) ((currentAngle + (0.5f * pieAngle)) % (2 * Math.PI));
			PointF labelTextLocation = new PointF();
			PointF tickPoint = new PointF();
			PointF arrowPoint = new PointF();
			PointF[] tickLines = null;
			Alignment halign = Alignment.Center;
			Alignment valign = Alignment.Center;
			// Java's remainder keeps the sign, so a negative angle is brought back into the range
			// 0 to 2 pi.
			if (averageAngle < 0) {
				averageAngle = (float) (averageAngle + 2 * Math.PI);
			}
			if (label != null) {
				actualRadius = radiusTemp;
				x1 = Math.cos(averageAngle);
				y1 = Math.sin(averageAngle);
				// arrowPoint lies on the circle at the mid-angle; the label point is then pushed
				// tickSize further out along the same direction.
				labelTextLocation.x = (float) (centerX + actualRadius * x1);
				labelTextLocation.y = (float) (centerY + actualRadius * y1);

				// 计算引出线的位置
				arrowPoint.set(labelTextLocation.x, labelTextLocation.y);
				actualRadius = radiusTemp + tickSize;
				labelTextLocation.x = (float) (centerX + actualRadius * x1);
				labelTextLocation.y = (float) (centerY + actualRadius * y1);

				if (alignLabels) {
					tickPoint.set(labelTextLocation.x, labelTextLocation.y);
					// On the right half of the circle the label is set one label width in from the
					// right edge of the series bounds and aligned Far; on the left half it is set
					// one label width in from the left edge and aligned Near. The leader runs
					// circle, tick, label.
					if (averageAngle < 0.5 * Math.PI
							|| averageAngle > 1.5 * Math.PI) {
						labelTextLocation.x = bounds.right - label.width;
						halign = Alignment.Far;
					} else {
						labelTextLocation.x = bounds.left + label.width;
						halign = Alignment.Near;
					}
					tickLines = new PointF[] { arrowPoint, tickPoint,
							labelTextLocation };
				} else {
					// Without aligned labels the alignment follows the quadrant of the mid-angle
					// and the leader has only two points.
					if (averageAngle < 0.5 * Math.PI) {
						halign = Alignment.Far;
						valign = Alignment.Far;
					} else if (averageAngle < Math.PI) {
						halign = Alignment.Near;
						valign = Alignment.Far;
					} else if (averageAngle < 1.5 * Math.PI) {
						halign = Alignment.Near;
						valign = Alignment.Near;
					} else {
						halign = Alignment.Far;
						valign = Alignment.Near;
					}
					tickLines = new PointF[] { arrowPoint, labelTextLocation };
				}

				SeriesLabelLayout labelLayout = sLabel.calculateLayout(
						seriesPoint.getPointData(), tickLines, label.text,
						halign, valign);
				labelsLayout.add(labelLayout);

			}
			// The angle advances even for points without labels, so later labels stay in line with
			// their sectors.
			currentAngle += pieAngle;
		}
		return labelsLayout;
	}

	private void computeSectorPath(RectF pieRect, float currentAngle,
			float sweepAngle, Path path) {
		// A sector is drawn from the centre out along the arc and back to the centre.
		path.reset();
		path.moveTo(pieRect.centerX(), pieRect.centerY());
		path.addArc(pieRect, currentAngle, sweepAngle);
		path.lineTo(pieRect.centerX(), pieRect.centerY());
		path.close();
	}

	@Override
	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout pointLayout,
			DrawOptions options) {

		PieSeriesPointLayout pie = (PieSeriesPointLayout) pointLayout;
		DrawColor color1 = getAcutalDrawColor(options,
				pointLayout.seriesPoint());
		DrawColor color2 = options.getColor2();
		// The second gradient colour is adjusted according to whether this point is the hit
		// object.
		color2 = CommonUtils.correctColorForState(color2,
				isHitObject(pointLayout.seriesPoint()));
		return createPieDrawCommand(options, pie.path, color1, color2);
	}

	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF bounds,
			DrawOptions options, DrawOptions optionsInt) {
		Path path = new Path();
		RectF r = new RectF(bounds);
		float offsetY = bounds.width() / 2f;
		float offsetX = bounds.height() / 2f;
		// The rectangle grows by half its width on each side horizontally and half its height
		// vertically, then shifts left and down. Bounds 0,0,20,20 become -20,0,20,40, centred on
		// the bottom-left corner. The -90 sweep then gives a quarter disc that exactly fills the
		// original bounds.
		r.inset(-offsetY, -offsetX);
		r.offset(-offsetY, offsetX);
		computeSectorPath(r, 0, -90, path);
		return createPieDrawCommand(optionsInt, path, optionsInt.getColor(),
				optionsInt.getColor2());
	}

	protected DrawCommand createPieDrawCommand(DrawOptions options, Path path,
			DrawColor color1, DrawColor color2) {
		// Options without a fill style fall back to the view's actual fill. The style is cloned so
		// that forcing Gradient and setting the second colour does not change the shared style.
		FillStyle fs = ((PieDrawOptions) options).getFillStyle();
		if (fs == null)
			fs = actualFillStyle();
		fs = (FillStyle) fs.clone();
		fs.setFillMode(FillMode.Gradient);
		fs.setColor2(color2);
		return new PathDrawCommand(path, color1, fs, null);
	}

	/**
	 * Keeps the sector path used for drawing; its point rect is the whole pie square, not the
	 * sector's own extent.
	 */
	protected class PieSeriesPointLayout extends SeriesPointLayout {
		private RectF pieRect;
		private Path path;

		public PieSeriesPointLayout(SeriesPoint seriesPoint, RectF pieRect,
				Path path) {
			super(seriesPoint);
			this.pieRect = pieRect;
			this.path = path;
		}

		@Override
		public RectF getPointRect() {
			return pieRect;
		}

	}

	protected class Label {
		public final String text;
		public final float width;
		public final float height;
		private final SeriesPoint seriesPoint;

		/**
		 * The label text comes from the series label and is measured in its font, with 4 added to
		 * both width and height as padding.
		 */
		public Label(SeriesPoint seriesPoint, SeriesLabelBase labelBase) {
			this.seriesPoint = seriesPoint;
			text = labelBase.getSeriesPointLable(this.seriesPoint);
			Dimension size = TextMeasurer.measureString(text,
					labelBase.getFont());
			float padding = 4;
			this.height = size.height + padding;
			this.width = size.width + padding;

		}
	}
}
