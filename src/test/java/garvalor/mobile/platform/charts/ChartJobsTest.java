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

	private static int countTexts(ChartTestSupport t, String s) {
		int n = 0;
		for (ChartTestSupport.Text x : t.g.texts)
			if (x.text.equals(s))
				n++;
		return n;
	}
}
