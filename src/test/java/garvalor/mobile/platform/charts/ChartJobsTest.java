package garvalor.mobile.platform.charts;

import static garvalor.mobile.platform.charts.ChartTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesViewType;
import garvalor.mobile.platform.charts.seriesview.FunnelSeriesView;
import garvalor.mobile.platform.charts.seriesview.FunnelStyle;

/** The chart library's jobs, drawn to a Bitmap with native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartJobsTest {

	@Test
	public void pieFunnelAndPyramidDrawSlicesInProportionWithLabelsAndLegend() {
		Series pie = series("Share", SeriesViewType.Pie, 1, 1, 2);
		ChartControl chart = chart(pie);
		chart.setHitTestEnabled(true);
		ChartTestSupport t = new ChartTestSupport(400, 300);
		t.draw(chart);

		RectF[] r = regions(chart, pie);
		// 90, 90 and 180 degrees from 0 (right) clockwise: two quarter sectors below, a half above
		assertEquals(r[0].height(), r[2].height(), 2);
		assertEquals(2 * r[0].width(), r[2].width(), 3);
		assertTrue(r[0].left >= r[2].centerX() - 1 && r[1].right <= r[2].centerX() + 1);
		assertTrue(r[2].bottom <= r[0].top + 1);
		float cx = r[2].centerX(), cy = r[2].bottom, rad = r[2].width() / 2;
		// the slice colours follow the palette
		int mid0 = t.pixel(cx + rad * 0.3f, cy + rad * 0.3f);
		int mid2 = t.pixel(cx, cy - rad * 0.5f);
		assertTrue(dist(mid0, chart.getPalette().getColor(0).getRGB()) < dist(mid0, chart.getPalette().getColor(2).getRGB()));
		assertTrue(dist(mid2, chart.getPalette().getColor(2).getRGB()) < dist(mid2, chart.getPalette().getColor(0).getRGB()));
		// labels: the percents, right of the pie for the right half, left of it for the left half
		assertEquals(3, countTexts(t, "25%") + countTexts(t, "50%"));
		// legend (docked right): one entry per point, right of the pie
		for (String a : new String[] { "A", "B", "C" })
			assertTrue(t.g.find(a).x > cx + rad);

		Series funnel = series("F", SeriesViewType.Funnel, 30, 10);
		chart = chart(funnel);
		chart.setHitTestEnabled(true);
		new ChartTestSupport(400, 300).draw(chart);
		r = regions(chart, funnel);
		assertEquals(3, r[0].height() / r[1].height(), 0.05);
		assertTrue(r[0].width() > r[1].width());

		Series pyramid = series("P", SeriesViewType.Pyramid, 1, 3);
		chart = chart(pyramid);
		chart.setHitTestEnabled(true);
		new ChartTestSupport(400, 300).draw(chart);
		r = regions(chart, pyramid);
		// area 1 : 3 with the apex on top: the first slice is the top half, half as wide
		assertEquals(r[0].height(), r[1].height(), 1);
		assertEquals(2 * r[0].width(), r[1].width(), 2);
		assertTrue(r[0].bottom <= r[1].top + 1);
	}

	@Test
	public void pointLineAndBubbleChartsDrawOnAxesRotateAndScroll() {
		Series line = series("Line", SeriesViewType.Line, 10, 50, 100, 30, 70);
		Series points = series("Points", SeriesViewType.Point, 20, 40, 60, 80, 90);
		ChartControl chart = chart(line, points);
		chart.setHitTestEnabled(true);
		chart.getTitles().add(new ChartTitle("Sales", DockStyle.Top));
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.getAxisX().getTitle().setText("Month");
		plot.getAxisY().getTitle().setText("Amount");
		ChartTestSupport t = new ChartTestSupport(400, 300);
		t.draw(chart);

		RectF sb = plot.getSeriesBounds();
		RectF[] r = regions(chart, line);
		// arguments step evenly from left to right, larger values sit higher
		assertEquals(r[1].centerX() - r[0].centerX(), r[4].centerX() - r[3].centerX(), 1);
		assertTrue(r[2].centerY() < r[1].centerY() && r[1].centerY() < r[0].centerY());
		// argument labels under the series area at the points, value ticks left of it at their values
		ChartTestSupport.Text c = t.g.find("C");
		assertTrue(c.y >= sb.bottom && Math.abs(c.x - r[2].centerX()) < 15);
		ChartTestSupport.Text hundred = t.g.find("100");
		assertTrue(hundred.x < sb.left && Math.abs(hundred.y + 6 - r[2].centerY()) < 12);
		// the line runs in the series colour between the points; grid lines cross the area
		int lineColor = chart.getPalette().getColor(0).getRGB();
		assertTrue(dist(t.pixel((r[0].centerX() + r[1].centerX()) / 2, (r[0].centerY() + r[1].centerY()) / 2), lineColor) < 60);
		int grid = chart.getAppearance().axisAppearance().getLineAppearance().getColor().getRGB();
		assertTrue(dist(t.pixel(sb.left + 3, hundred.y + 6), grid) < 40);
		// chart title above, axis titles below and left of the area
		assertTrue(t.g.find("Sales").y < sb.top && t.g.find("Month").y > c.y);

		plot.setRotated(true);
		t = new ChartTestSupport(400, 300);
		t.draw(chart);
		r = regions(chart, line);
		sb = plot.getSeriesBounds();
		// rotated: arguments run bottom to top, values left to right, argument labels at the left
		assertTrue(r[2].centerX() > r[1].centerX() && r[1].centerX() > r[0].centerX());
		assertEquals(r[1].centerY() - r[0].centerY(), r[4].centerY() - r[3].centerY(), 1);
		assertTrue(t.g.find("C").x < sb.left);

		Series bubble = new Series("B", SeriesViewType.Bubble);
		bubble.getPoints().add(new garvalor.mobile.platform.charts.series.SeriesPoint("x", new Object[] { 10, 25 }));
		bubble.getPoints().add(new garvalor.mobile.platform.charts.series.SeriesPoint("y", new Object[] { 20, 50 }));
		chart = chart(bubble);
		chart.setHitTestEnabled(true);
		new ChartTestSupport(400, 300).draw(chart);
		r = regions(chart, bubble);
		// half sizes 10 + 10 * v / max: 15 and 20
		assertEquals(30, r[0].width(), 1);
		assertEquals(40, r[1].width(), 1);
	}

	@Test
	public void radarChartDrawsPointsAndLinesAroundItsAxes() {
		Series lines = series("R", SeriesViewType.RadarLine, 40, 20, 40, 20);
		Series points = series("S", SeriesViewType.RadarPoint, 10, 10, 10, 10);
		ChartControl chart = chart(lines, points);
		chart.setHitTestEnabled(true);
		ChartTestSupport t = new ChartTestSupport(400, 300);
		t.draw(chart);

		RectF sb = chart.getPlot().getSeriesBounds();
		assertEquals(sb.width(), sb.height(), 1);
		float cx = sb.centerX(), cy = sb.centerY(), radius = sb.width() / 2;
		RectF[] r = regions(chart, lines);
		// argument i of 4 sits at i quarter turns clockwise from the right; the value sets the radius
		assertEquals(cx + radius, r[0].centerX(), 1);
		assertEquals(cy, r[0].centerY(), 1);
		assertEquals(cx, r[1].centerX(), 1);
		assertEquals(cy + radius / 2, r[1].centerY(), 1);
		assertEquals(cx - radius, r[2].centerX(), 1);
		assertEquals(cy - radius / 2, r[3].centerY(), 1);
		RectF[] p = regions(chart, points);
		assertEquals(cx + radius / 4, p[0].centerX(), 1);
		// the closed line runs in the series colour, also from the last point back to the first
		int c = chart.getPalette().getColor(0).getRGB();
		assertTrue(dist(t.pixel((r[0].centerX() + r[1].centerX()) / 2, (r[0].centerY() + r[1].centerY()) / 2), c) < 60);
		assertTrue(dist(t.pixel((r[3].centerX() + r[0].centerX()) / 2, (r[3].centerY() + r[0].centerY()) / 2), c) < 60);
		// argument labels around the circle, value labels along the radial axis
		assertTrue(t.g.find("A").x > cx + radius);
		assertTrue(t.g.find("C").x < cx - radius);
		assertNotNull(t.g.find("40"));
	}

	@Test
	public void titlesAndLegendDockOnEachSideAndNamesChangeColours() {
		for (DockStyle side : DockStyle.values()) {
			ChartControl chart = chart(series("S", SeriesViewType.Pie, 1, 2));
			chart.getTitles().add(new ChartTitle("Title", side));
			chart.getLegend().setDockStyle(side);
			ChartTestSupport t = new ChartTestSupport(400, 300);
			t.draw(chart);
			RectF sb = chart.getPlot().getSeriesBounds();
			for (String text : new String[] { "Title", "A" }) {
				ChartTestSupport.Text x = t.g.find(text);
				switch (side) {
				case Left:
					assertTrue(text, x.x < sb.left);
					break;
				case Right:
					assertTrue(text, x.x >= sb.right);
					break;
				case Top:
					assertTrue(text, x.y < sb.top);
					break;
				case Bottom:
					assertTrue(text, x.y >= sb.bottom);
					break;
				}
			}
		}

		ChartControl chart = chart(series("S", SeriesViewType.Pie, 1));
		chart.getLegend().setVisible(false);
		ChartTestSupport t = new ChartTestSupport(200, 200);
		t.draw(chart);
		assertEquals(0xFFFFFFFF, t.pixel(1, 1));
		int slice = t.pixel(100, 100);
		chart.setAppearanceName("Dark");
		chart.setPaletteName("Grayscale");
		assertEquals("Dark", chart.getAppearanceName());
		t = new ChartTestSupport(200, 200);
		t.draw(chart);
		assertEquals(chart.getAppearance().chartAppearance().getBackColor().getRGB(), t.pixel(1, 1));
		assertTrue(dist(t.pixel(1, 1), 0xFFFFFFFF) > 300);
		int gray = t.pixel(100, 100);
		assertTrue(slice != gray);
		assertTrue(Math.abs(android.graphics.Color.red(gray) - android.graphics.Color.blue(gray)) < 3);
	}

	private static int countTexts(ChartTestSupport t, String s) {
		int n = 0;
		for (ChartTestSupport.Text x : t.g.texts)
			if (x.text.equals(s))
				n++;
		return n;
	}
}
