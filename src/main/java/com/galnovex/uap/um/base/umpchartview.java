package com.galnovex.uap.um.base;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.ChartTitle;
import garvalor.mobile.platform.charts.ChartView;
import garvalor.mobile.platform.charts.DockStyle;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesViewType;

/**
 * UM base of the chart control: a ChartView that takes its series as parsed chartdata and its
 * settings as plain values. It is a UMThirdControl, so a window hands it every attribute the
 * common handling leaves (datasource, palettename...) and registers its on* events on it.
 *
 * chartType numbers follow SeriesViewType: 0 Bar (drawn as points), 1 Point, 2 Line, 3 Bubble,
 * 4 Pie, 5 Funnel, 6 Pyramid, 7 RadarPoint, 8 RadarLine; other numbers give Point. A value
 * "a,b" gives a point two values (bubble size in the second). begintext and endtext are chart
 * titles docked at the top and at the bottom.
 */
public class umpchartview extends ChartView implements UMThirdControl {
	private boolean rotated;
	private float axisXLabelAngle;
	private float axisYLabelAngle;
	private ChartTitle beginTitle;
	private ChartTitle endTitle;

	public umpchartview(Context context) {
		super(context);
	}

	public umpchartview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public umpchartview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Replaces the chart's series with one series per chartdata. */
	public void setSerisedata(List<chartdata> list) {
		ChartControl chart = getChart();
		// Old highlights are cleared along with the old series.
		chart.removeAllPointHighlighting();
		chart.getDataSeries().clear();
		for (chartdata data : list) {
			Series series = new Series(data.getSeriseName(), viewType(data.getChartType()));
			String[] keys = data.getKeyArr();
			for (int i = 0; i < keys.length; i++) {
				// A missing value gives a point with no values.
				String value = i < data.getValueArr().length ? data.getValueArr()[i] : null;
				// "3,5" gives the two string values "3" and "5"; the cast relies on array
				// covariance.
				Object[] values = value == null ? new Object[0] : (Object[]) value.split(",");
				SeriesPoint point = new SeriesPoint(keys[i], values);
				if (data.getId() != null && i < data.getId().length)
					point.setId(data.getId()[i]);
				series.getPoints().add(point);
			}
			chart.getDataSeries().add(series);
		}
		// Rotation and angles are kept in fields and re-applied here, so settings made before any
		// data still take effect once an XY plot exists.
		applyPlotSettings();
		invalidate();
	}

	private static SeriesViewType viewType(int chartType) {
		SeriesViewType[] types = SeriesViewType.values();
		// Relies on enum declaration order; for example, 4 is types[4]. Negative or too-large
		// numbers give Point.
		return chartType >= 0 && chartType < types.length ? types[chartType] : SeriesViewType.Point;
	}

	/** Rotation and label angles go to the XY plot, once there is one. */
	private void applyPlotSettings() {
		ChartPlot plot = getChart().getPlot();
		if (plot instanceof XYPlot) {
			XYPlot xy = (XYPlot) plot;
			xy.setRotated(rotated);
			xy.getAxisX().getLabel().setAngle(axisXLabelAngle);
			xy.getAxisY().getLabel().setAngle(axisYLabelAngle);
		}
	}

	/** Docks the legend: Left, Right, Top or Bottom (any case); other names are ignored. */
	public void setDockStyleName(String name) {
		for (DockStyle style : DockStyle.values()) {
			// Names are compared ignoring case, so "left" and "LEFT" both dock to Left.
			if (style.name().equalsIgnoreCase(name)) {
				getChart().getLegend().setDockStyle(style);
				invalidate();
			}
		}
	}

	public void setAppearanceName(String name) {
		getChart().setAppearanceName(name);
		invalidate();
	}

	public void setPaletteName(String name) {
		getChart().setPaletteName(name);
		invalidate();
	}

	public void setRotated(boolean rotated) {
		this.rotated = rotated;
		applyPlotSettings();
		invalidate();
	}

	public void setIsHitTestEnabled(boolean enabled) {
		getChart().setHitTestEnabled(enabled);
	}

	public void setAxisXLabelAngle(float angle) {
		// No redraw here; the new angle shows on the next redraw.
		axisXLabelAngle = angle;
		applyPlotSettings();
	}

	public void setAxisYLabelAngle(float angle) {
		axisYLabelAngle = angle;
		applyPlotSettings();
	}

	public void setBeginText(String text) {
		beginTitle = setTitle(beginTitle, text, DockStyle.Top);
	}

	public void setEndText(String text) {
		endTitle = setTitle(endTitle, text, DockStyle.Bottom);
	}

	/**
	 * Each end gets one title, created on first use; later calls only change its text, so titles
	 * are never duplicated.
	 */
	private ChartTitle setTitle(ChartTitle title, String text, DockStyle dock) {
		if (title == null) {
			title = new ChartTitle(text, dock);
			getChart().getTitles().add(title);
		} else {
			title.setText(text);
		}
		invalidate();
		return title;
	}
}
