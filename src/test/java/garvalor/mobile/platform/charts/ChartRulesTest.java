/*
 * Tests chart layout and drawing rules by building charts with ChartTestSupport, drawing them into
 * a bitmap, and then checking axis mappings, hit regions, recorded label positions and pixels.
 * Each chart test draws first and reads plot state only afterwards. Each test that reads hit
 * regions through regions turns hit testing on before drawing. The last test skips the chart and
 * runs a hand-built draw command tree on the support graphics.
 */
package garvalor.mobile.platform.charts;

import static garvalor.mobile.platform.charts.ChartTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.axes.AxisMapping;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RectangleDrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.internal.IntervalIterator;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesViewType;

/** Rules under the chart jobs: mapping, ranges, label placement, styles and hit choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartRulesTest {

	@Test
	public void axesPickRoundIntervalsAndMapValuesToPixels() {
		// Four points with indices 0 to 3 and values from 0 to 100 give the y axis a 0..100 data
		// range.
		Series s = series("S", SeriesViewType.Line, 0, 35, 100, 60);
		ChartControl chart = chart(s);
		chart.setHitTestEnabled(true);
		new ChartTestSupport(400, 300).draw(chart);
		XYPlot plot = (XYPlot) chart.getPlot();
		AxisMapping y = plot.getAxisY().getAxisMapping();
		AxisMapping x = plot.getAxisX().getAxisMapping();

		// a 0..100 range gets ticks every 20 from 0, up past the data
		assertEquals(20, y.visibleInterval(), 0);
		// The iterator starts on the first tick; the loop advances until next returns false,
		// leaving last at the highest tick.
		IntervalIterator ticks = y.createIterator();
		double last = ticks.current();
		assertEquals(0, last, 0);
		while (ticks.next())
			last = ticks.current();
		// With an interval of 20, the top tick must be a multiple of 20 at or above the data
		// maximum, such as 100 or 120.
		assertTrue(last >= 100 && last % 20 == 0);
		// Coefficients strictly inside 0..1 show that the y range reaches past the data at both
		// ends.
		assertTrue(y.valueToCoefficient(0) > 0 && y.valueToCoefficient(100) < 1);
		// arguments are padded by one step, so no point sits on an edge
		assertEquals(1f / 5, x.valueToCoefficient(0), 1e-6);
		assertEquals(4f / 5, x.valueToCoefficient(3), 1e-6);

		// each point is drawn where its index and value map to
		RectF b = plot.getVisualSeriesBounds();
		RectF[] r = regions(chart, s);
		for (SeriesPoint p : s.getPoints()) {
			// Pixel x is the left edge plus coefficient times width; y uses bottom minus
			// coefficient times height, because coefficients grow upward while pixels grow
			// downward.
			assertEquals(b.left + x.valueToCoefficient(p.index()) * b.width(), r[p.index()].centerX(), 0.5);
			assertEquals(b.bottom - y.valueToCoefficient(p.firstValue()) * b.height(), r[p.index()].centerY(), 0.5);
		}
	}

	@Test
	public void rangesOfEmptyAndSingleValueSeriesStayDrawable() {
		Series one = series("One", SeriesViewType.Point, 7);
		// A series with no points is drawn alongside, so the checks below also cover range
		// building when one series is empty.
		ChartControl chart = chart(one, new Series("Empty", SeriesViewType.Point));
		chart.setHitTestEnabled(true);
		new ChartTestSupport(300, 200).draw(chart);
		AxisMapping y = ((XYPlot) chart.getPlot()).getAxisY().getAxisMapping();
		// a single value 7 spans 6.5..7.5 before rounding, so it lies inside the axis
		float c = y.valueToCoefficient(7);
		assertTrue(c > 0 && c < 1);
		// The centre of the single point's hit region must fall inside the series bounds.
		assertTrue(chart.getPlot().getSeriesBounds().contains(regions(chart, one)[0].centerX(), regions(chart, one)[0].centerY()));
		// With only one argument, the x axis steps by 1.
		assertEquals(1, ((XYPlot) chart.getPlot()).getAxisX().getAxisMapping().visibleInterval(), 0);
	}

	@Test
	public void labelsSitBesideTheirPointsOnTheRightSide() {
		// Values 1 to 4 out of a total of 10 give labels of 10%, 20%, 30% and 40%, and slices of
		// 36, 72, 108 and 144 degrees.
		Series pie = series("P", SeriesViewType.Pie, 1, 2, 3, 4);
		ChartControl chart = chart(pie);
		chart.setHitTestEnabled(true);
		chart.getLegend().setVisible(false);
		ChartTestSupport t = new ChartTestSupport(400, 300);
		t.draw(chart);
		// Starting from one region and uniting every other region gives the box around all slices.
		RectF pieBox = new RectF(regions(chart, pie)[0]);
		for (RectF r : regions(chart, pie))
			pieBox.union(r);
		// mid-angles 18, 72 and 288 degrees are on the right, 162 on the left; all stay in the chart
		for (String right : new String[] { "10%", "20%", "40%" })
			assertTrue(right, t.g.find(right).x >= pieBox.right);
		ChartTestSupport.Text left = t.g.find("30%");
		// The left label must begin at least 20 pixels clear of the pie box, while x >= 0 keeps it
		// inside the bitmap.
		assertTrue(left.x + 20 <= pieBox.left && left.x >= 0);
		// The 40% label is on the right, so its start must still fall within the 400-pixel width.
		assertTrue(t.g.find("40%").x < 400);

		// XY labels are centred just above their points
		Series line = series("L", SeriesViewType.Point, 5, 15);
		chart = chart(line);
		chart.setHitTestEnabled(true);
		t = new ChartTestSupport(400, 300);
		t.draw(chart);
		RectF point = regions(chart, line)[1];
		ChartTestSupport.Text label = t.g.find("15");
		// The recorded x is where the text starts, so 6 is added before comparing it with the
		// point's centre, within a tolerance of 8.
		assertEquals(point.centerX(), label.x + 6, 8);
		// A smaller y is higher in the bitmap.
		assertTrue(label.y < point.centerY());

		// rotating long argument labels by 90 degrees takes height from the series area
		Series months = new Series("M", SeriesViewType.Line);
		// Points are added by hand so their arguments are long month names rather than the single
		// letters that series gives.
		for (String m : new String[] { "January", "February", "September" })
			months.getPoints().add(new SeriesPoint(m, new Object[] { 3 }));
		chart = chart(months);
		new ChartTestSupport(400, 300).draw(chart);
		// The series bottom with unrotated labels is the baseline for the rotated draw.
		float flatBottom = chart.getPlot().getSeriesBounds().bottom;
		((XYPlot) chart.getPlot()).getAxisX().getLabel().setAngle(90);
		new ChartTestSupport(400, 300).draw(chart);
		assertTrue(chart.getPlot().getSeriesBounds().bottom < flatBottom - 20);
	}

	@Test
	public void bottomLegendWrapsIntoRowsAndTouchPicksTheNearestPoint() {
		// Ten equal values give ten legend items, named A to J.
		Series pie = series("P", SeriesViewType.Pie, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
		ChartControl chart = chart(pie);
		chart.getLegend().setDockStyle(DockStyle.Bottom);
		ChartTestSupport t = new ChartTestSupport(200, 300);
		t.draw(chart);
		Set<Integer> rows = new HashSet<Integer>();
		for (char c = 'A'; c <= 'J'; c++) {
			ChartTestSupport.Text x = t.g.find(String.valueOf(c));
			// Casting y to int puts every item of one row under one key, so the size of the set
			// counts the rows.
			rows.add((int) x.y);
			assertTrue(x.x >= 0 && x.x < 200);
		}
		assertTrue(rows.size() >= 2);

		// neighbouring hit regions overlap; the point nearest the touch wins
		double[] values = new double[30];
		Series dense = series("D", SeriesViewType.Line, values);
		chart = chart(dense);
		chart.setHitTestEnabled(true);
		new ChartTestSupport(400, 300).draw(chart);
		RectF a = regions(chart, dense)[10], b = regions(chart, dense)[11];
		assertTrue(RectF.intersects(a, b));
		// A touch 70% of the way from point 10 toward point 11 lies nearer point 11, so point 11
		// must win.
		float x = a.centerX() + (b.centerX() - a.centerX()) * 0.7f;
		assertSame(dense.getPoints().get(11), chart.bestMatchPointInSeries(null, x, a.centerY()));
		// One pixel right of point 10's centre is nearest point 10.
		assertSame(dense.getPoints().get(10), chart.bestMatchPointInSeries(dense, a.centerX() + 1, a.centerY()));
	}

	@Test
	public void fillStylesReadFromXmlGiveGradientsAndClipsHoldDrawing() throws Exception {
		String xml = "<FillStyle><FillMode>Gradient</FillMode><Options><Color2>#0000FF</Color2>"
				+ "<RectangleGradientMode>TopToBottom</RectangleGradientMode></Options></FillStyle>";
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		FillStyle style = new FillStyle();
		style.readFromXml(e);
		assertEquals(FillMode.Gradient, style.getFillMode());
		assertEquals(GradientMode.TopToBottom, style.getGradientMode());
		// The hex Color2 value reads back with full alpha, as 0xFF0000FF.
		assertEquals(0xFF0000FF, style.getColor2().getRGB());

		// The gradient is switched to left-to-right after reading, so the colour changes across x.
		style.setGradientMode(GradientMode.LeftToRight);
		ChartTestSupport t = new ChartTestSupport(200, 100);
		DrawCommand root = new ContainerDrawCommand();
		DrawCommand clipped = new SaveStateDrawCommand();
		// The clip is added before the rectangle, so it bounds the rectangle drawn after it inside
		// the saved state.
		clipped.addChildCommand(new ClippingDrawCommand(new RectF(0, 0, 200, 60)));
		clipped.addChildCommand(new RectangleDrawCommand(new RectF(0, 0, 200, 100),
				style.createBrush(new DrawColor(0xFFFF0000)), null));
		root.addChildCommand(clipped);
		root.execute(t.g);
		// Near the left edge the fill is close to red and near the right edge close to blue,
		// within a channel distance of 20.
		assertTrue(dist(t.pixel(2, 30), Color.RED) < 20);
		assertTrue(dist(t.pixel(197, 30), Color.BLUE) < 20);
		// Row 80 lies below the 60-pixel clip, so the new bitmap's pixel stays at zero.
		assertEquals(0, t.pixel(100, 80));
	}
}
