/*
 * Checks the chart control built from window markup. A datasource whose ChartData array lists
 * series, each with a name, a numeric chartType and key/value/id points, becomes the chart's
 * series, and attributes set its palette, rotation, hit testing, background and title. A bindfield
 * makes it follow the window context, a tap near a drawn point selects it, calls a listener and
 * raises onselect, and unusable datasources leave the last good series in place. Native graphics
 * mode lets drawn pixels be compared.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import garvalor.mobile.platform.charts.ChartView;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesViewType;

/** A window's chart control: datasource and attributes, binding, and touch selection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UMChartViewTest {
	/**
	 * Each test shows its markup through this rule and reads the onselect call it recorded.
	 */
	@Rule
	public DynamicWindow window = new DynamicWindow();
	/**
	 * Two series: Sales with chartType 2, read back as a line series, and Cost with chartType 1;
	 * Mar has no id and so reads back as "", and the key seriseName is spelled as the parser
	 * expects.
	 */
	static final String DATA = "{\"ChartData\":[{\"seriseName\":\"Sales\",\"chartType\":2,\"data\":["
			+ "{\"key\":\"Jan\",\"value\":\"10\",\"id\":\"j1\"},{\"key\":\"Feb\",\"value\":\"40\",\"id\":\"f2\"},"
			+ "{\"key\":\"Mar\",\"value\":\"25\"}]},"
			+ "{\"seriseName\":\"Cost\",\"chartType\":1,\"data\":[{\"key\":\"Jan\",\"value\":\"5\"}]}]}";

	/**
	 * Measures exactly 400 by 300, lays out and draws into an ARGB bitmap; after drawing, the
	 * plot's regions are filled for hit testing and the bitmap gives pixels to compare.
	 */
	private static Bitmap layoutAndDraw(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A down at time 0 and an up 10 ms later at the same point make a tap, routed through
	 * dispatchTouchEvent as real touches are.
	 */
	private static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void windowChartTakesDatasourceAndAttributesAndItsBinderFeedsIt() throws Exception {
		NWWindowActivity act = window.show("<chart id=\"chart1\" datasource='" + DATA + "' palettename=\"Grayscale\" rotated=\"true\""
				+ " ishittestenabled=\"true\" background-color=\"#FF00FF00\" begintext=\"Top\"/>");
		UMChartView chart = (UMChartView) act.getControl("chart1");
		layoutAndDraw(chart);

		assertEquals(2, chart.getChart().getDataSeries().size());
		Series sales = chart.getChart().getDataSeries().get(0);
		assertEquals("Sales", sales.getName());
		assertEquals(SeriesViewType.Line, sales.getViewType());
		SeriesPoint feb = sales.getPoints().get(1);
		assertEquals("Feb", feb.getArgument());
		assertEquals(40, feb.firstValue(), 0);
		assertEquals("f2", feb.getId());
		assertEquals("", sales.getPoints().get(2).getId());
		assertEquals("Grayscale", chart.getChart().getPaletteName());
		assertTrue(((XYPlot) chart.getChart().getPlot()).isRotated());
		assertTrue(chart.getChart().isHitTestEnabled());
		assertFalse(chart.getChart().getPlot().getRegions().isEmpty());
		// background-color "#FF00FF00" is read as ARGB 0xFF00FF00 and set as a ColorDrawable.
		assertEquals(0xFF00FF00, ((ColorDrawable) chart.getBackground()).getColor());
		// begintext becomes the chart's first title.
		assertEquals("Top", chart.getChart().getTitles().get(0).getText());

		// bound to a page-context field, the chart follows the context
		chart.setProperty("bindfield", "report");
		act.setUMContext("{\"report\":" + DATA.replace("Sales", "Bound") + "}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bound", chart.getChart().getDataSeries().get(0).getName());
	}

	@Test
	public void touchingAChartSelectsTheNearestPointAndRaisesOnselect() throws Exception {
		NWWindowActivity nw = window.show("<chart id=\"sales\" ishittestenabled=\"true\" onselect=\"javascript:select()\""
				+ " datasource='" + DATA + "'/>");
		UMChartView chart = (UMChartView) nw.getControl("sales");
		final SeriesPoint[] hit = new SeriesPoint[1];
		chart.setOnDidSeriesPointHitedListener(new ChartView.OnDidSeriesPointHitedListener() {
			public void onDidSeriesPointHited(ChartView sender, SeriesPoint point) {
				hit[0] = point;
			}
		});
		layoutAndDraw(chart);
		// Regions map view rectangles to chart objects; the Feb point's rectangle is found by
		// identity, not equality.
		SeriesPoint feb = chart.getChart().getDataSeries().get(0).getPoints().get(1);
		RectF region = null;
		for (java.util.Map.Entry<RectF, Object> e : chart.getChart().getPlot().getRegions().entrySet())
			if (e.getValue() == feb)
				region = e.getKey();
		// The centre pixel is sampled before the touch so the redraw after selection can be shown
		// to change it.
		int before = layoutAndDraw(chart).getPixel((int) region.centerX(), (int) region.centerY());

		// The tap lands 3 pixels right and 2 up of the centre and still selects Feb, the nearest
		// point.
		touch(chart, region.centerX() + 3, region.centerY() - 2);

		assertSame(feb, hit[0]);
		assertTrue(chart.getChart().isHitObject(feb));
		// the window's script gets the point, its values as an array
		JSONObject raised = DynamicWindow.scriptCall(nw).getJSONObject(4);
		assertEquals("Feb", raised.getString("argument"));
		// The values array holds the point's value as the text "40", not a number.
		assertEquals("[\"40\"]", raised.getJSONArray("values").toString());
		assertEquals("f2", raised.getString("id"));
		int after = layoutAndDraw(chart).getPixel((int) region.centerX(), (int) region.centerY());
		assertNotEquals(before, after);
	}

	@Test
	public void badDatasourceKeepsTheLastGoodSeries() throws Exception {
		// With no datasource the chart has no series yet.
		UMChartView chart = (UMChartView) window.show("<chart id=\"chart\"/>").getControl("chart");
		// before any data arrives the empty chart draws and takes a touch
		layoutAndDraw(chart);
		touch(chart, 100, 100);
		// After good data, "not json" and an empty string are both given; the asserts below show
		// the Sales series survives them.
		chart.setProperty("datasource", DATA);
		chart.setProperty("datasource", "not json");
		chart.setProperty("datasource", "");
		// the second entry has no data, so nothing of this input is published
		chart.setProperty("datasource", "{\"ChartData\":[{\"seriseName\":\"X\",\"chartType\":1,\"data\":[]},{\"seriseName\":\"Y\"}]}");
		// Still the two series of DATA.
		assertEquals(2, chart.getChart().getDataSeries().size());
		assertEquals("Sales", chart.getChart().getDataSeries().get(0).getName());

		// unknown chart types draw as points; unreadable values count as 0
		chart.setProperty("datasource", "{\"ChartData\":[{\"seriseName\":\"X\",\"chartType\":99,"
				+ "\"data\":[{\"key\":\"a\",\"value\":\"abc\"},{\"key\":\"b\",\"value\":\"2.5\"}]}]}");
		Series x = chart.getChart().getDataSeries().get(0);
		// chartType 99 matches no known type and is shown as points.
		assertEquals(SeriesViewType.Point, x.getViewType());
		// "abc" cannot be read and counts as 0; "2.5" has one decimal digit, so its precision is
		// 1.
		assertEquals(0, x.getPoints().get(0).firstValue(), 0);
		assertEquals(1, x.getPoints().get(1).getPrecision());
		layoutAndDraw(chart);
		// Drawing the new series computes the plot's series bounds.
		assertNotNull(chart.getChart().getPlot().getSeriesBounds());
	}
}
