/*
 * Draws charts into bitmaps using Robolectric's native graphics, then checks where slices, points,
 * lines, labels, titles and legends land and what colours they take. ChartTestSupport does the
 * drawing, records drawn texts in t.g and reads pixels, while regions returns each point's
 * rectangle. Every chart whose regions are read has hit testing turned on before it is drawn. The
 * tests cover slice charts, XY charts with rotation and scrolling, radar charts, docking and
 * appearance changes, the animated pie and the cardex view. Helpers at the end lay out views at
 * fixed sizes, send touch sequences and count texts.
 */
package garvalor.mobile.platform.charts;

import static garvalor.mobile.platform.charts.ChartTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesViewType;
import garvalor.mobile.platform.charts.seriesview.FunnelSeriesView;
import garvalor.mobile.platform.charts.seriesview.FunnelStyle;
import garvalor.mobile.platform.charts.seriesview.AnimationPieView;
import garvalor.mobile.platform.charts.spec.cardex.UFChartCardexAdapter;
import garvalor.mobile.platform.charts.spec.cardex.UFChartCardexItem;
import garvalor.mobile.platform.charts.spec.cardex.UFChartCardexLayout;
import garvalor.mobile.platform.charts.spec.cardex.UFChartCardexView;
import garvalor.mobile.platform.charts.utils.CommonUtils;

/** The chart library's jobs, drawn to a Bitmap with native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartJobsTest {

	@Test
	public void pieFunnelAndPyramidDrawSlicesInProportionWithLabelsAndLegend() {
		// Values 1, 1 and 2 out of a total of 4 give 25%, 25% and 50%, which is 90, 90 and 180
		// degrees.
		Series pie = series("Share", SeriesViewType.Pie, 1, 1, 2);
		ChartControl chart = chart(pie);
		chart.setHitTestEnabled(true);
		ChartTestSupport t = new ChartTestSupport(400, 300);
		t.draw(chart);

		RectF[] r = regions(chart, pie);
		// 90, 90 and 180 degrees from 0 (right) clockwise: two quarter sectors below, a half above
		assertEquals(r[0].height(), r[2].height(), 2);
		// The half spans the full diameter and each quarter spans one radius, so widths differ by
		// a factor of 2 while heights match.
		assertEquals(2 * r[0].width(), r[2].width(), 3);
		// Sector 0 lies right of the pie centre and sector 1 left of it.
		assertTrue(r[0].left >= r[2].centerX() - 1 && r[1].right <= r[2].centerX() + 1);
		assertTrue(r[2].bottom <= r[0].top + 1);
		// The half's bottom edge is the horizontal diameter, so its centre x and bottom give the
		// pie centre, and half its width gives the radius.
		float cx = r[2].centerX(), cy = r[2].bottom, rad = r[2].width() / 2;
		// the slice colours follow the palette
		int mid0 = t.pixel(cx + rad * 0.3f, cy + rad * 0.3f);
		int mid2 = t.pixel(cx, cy - rad * 0.5f);
		// The pixel only has to be nearer its own palette colour than the other slice's colour.
		assertTrue(dist(mid0, chart.getPalette().getColor(0).getRGB()) < dist(mid0, chart.getPalette().getColor(2).getRGB()));
		assertTrue(dist(mid2, chart.getPalette().getColor(2).getRGB()) < dist(mid2, chart.getPalette().getColor(0).getRGB()));
		// labels: the percents, right of the pie for the right half, left of it for the left half
		assertEquals(3, countTexts(t, "25%") + countTexts(t, "50%"));
		// legend (docked right): one entry per point, right of the pie
		for (String a : new String[] { "A", "B", "C" })
			assertTrue(t.g.find(a).x > cx + rad);

		// Values 30 and 10 give slice heights in a 3 : 1 ratio, with the larger slice also wider.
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
		// Area 1 of 4 in a similar triangle means half the linear size, so the top slice has half
		// the height and half the base.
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
		// Values 100 > 50 > 10 give centre y values that rise up the screen.
		assertTrue(r[2].centerY() < r[1].centerY() && r[1].centerY() < r[0].centerY());
		// argument labels under the series area at the points, value ticks left of it at their values
		ChartTestSupport.Text c = t.g.find("C");
		// C is the third argument, point 2, and its label sits under the series area within 15 px
		// of that point.
		assertTrue(c.y >= sb.bottom && Math.abs(c.x - r[2].centerX()) < 15);
		ChartTestSupport.Text hundred = t.g.find("100");
		// Point 2 has the value 100, so the tick labelled 100 must be level with it, to the left
		// of the area.
		assertTrue(hundred.x < sb.left && Math.abs(hundred.y + 6 - r[2].centerY()) < 12);
		// the line runs in the series colour between the points; grid lines cross the area
		int lineColor = chart.getPalette().getColor(0).getRGB();
		// The midpoint between points 0 and 1 lies on the segment that joins them.
		assertTrue(dist(t.pixel((r[0].centerX() + r[1].centerX()) / 2, (r[0].centerY() + r[1].centerY()) / 2), lineColor) < 60);
		int grid = chart.getAppearance().axisAppearance().getLineAppearance().getColor().getRGB();
		// The gridline for 100 runs at that tick's height, so a pixel just inside the area's left
		// edge there shows the grid colour.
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

		// a wide chart scrolls along the arguments and a drag clamps to its ends
		ChartView view = new ChartView(RuntimeEnvironment.getApplication());
		// Twenty points with values 0 to 4, repeating.
		double[] values = new double[20];
		for (int i = 0; i < values.length; i++)
			values[i] = i % 5;
		Series wide = series("W", SeriesViewType.Line, values);
		view.getChart().getDataSeries().add(wide);
		view.getChart().setHitTestEnabled(true);
		XYPlot xy = (XYPlot) view.getChart().getPlot();
		xy.setEnableScrolling(true);
		layoutAndDraw(view);
		// The expected width is 20 slots of 30 px plus 19 gaps of 4 px, which is 676 px, more than
		// the 400 px view.
		assertEquals(20 * 30 + 19 * 4, xy.getVisualSeriesBounds().width(), 0.5);
		float x0 = regions(view.getChart(), wide)[0].centerX();
		// A negative offset moves every point left by that many pixels.
		xy.setScrollOffset(-100);
		layoutAndDraw(view);
		assertEquals(x0 - 100, regions(view.getChart(), wide)[0].centerX(), 0.5);
		view.getChart().setHitTestEnabled(false);
		// A 3300 px drag to the left overshoots, and the offset clamps to minus the overflow, the
		// visual width less the visible width.
		drag(view, 300, -3000);
		float max = xy.getVisualSeriesBounds().width() - xy.getSeriesBounds().width();
		assertEquals(-(int) max, xy.getScrollOffset(), 1);
		// A large drag to the right clamps at 0, the left end.
		drag(view, 0, 5000);
		assertEquals(0, xy.getScrollOffset());
		// past the left end and back within one drag: the offset follows the finger back
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, -3000, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 15, MotionEvent.ACTION_UP, 250, 100, 0));
		// The finger ends 50 px left of its start (250 − 300), and the overshoot in between is not
		// kept.
		assertEquals(-50, xy.getScrollOffset());
	}

	/**
	 * Measures and lays out the view at exactly 400 × 300 and draws it into a throwaway bitmap, so
	 * layout runs and bounds and regions can be read afterwards.
	 */
	static void layoutAndDraw(android.view.View view) {
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Down, one move and up at y 100, so the whole distance from from to to arrives in a single
	 * move.
	 */
	static void drag(android.view.View view, float from, float to) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, to, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void radarChartDrawsPointsAndLinesAroundItsAxes() {
		// Both series share a scale whose top is 40: value 40 reaches the full radius and 20
		// reaches half of it.
		Series lines = series("R", SeriesViewType.RadarLine, 40, 20, 40, 20);
		Series points = series("S", SeriesViewType.RadarPoint, 10, 10, 10, 10);
		ChartControl chart = chart(lines, points);
		chart.setHitTestEnabled(true);
		ChartTestSupport t = new ChartTestSupport(400, 300);
		t.draw(chart);

		RectF sb = chart.getPlot().getSeriesBounds();
		// The radar series area is square.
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
		// 10 of 40 on the shared scale is a quarter of the radius.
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
		// For each side, the title and legend entry A are docked to that side and must both fall
		// outside the series bounds there.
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

		// One point fills the whole pie, so the centre pixel shows its colour.
		ChartControl chart = chart(series("S", SeriesViewType.Pie, 1));
		chart.getLegend().setVisible(false);
		ChartTestSupport t = new ChartTestSupport(200, 200);
		t.draw(chart);
		// With the default appearance the corner is opaque white.
		assertEquals(0xFFFFFFFF, t.pixel(1, 1));
		int slice = t.pixel(100, 100);
		chart.setAppearanceName("Dark");
		chart.setPaletteName("Grayscale");
		assertEquals("Dark", chart.getAppearanceName());
		t = new ChartTestSupport(200, 200);
		t.draw(chart);
		// The Dark appearance's back colour now fills the corner, and it lies far from white.
		assertEquals(chart.getAppearance().chartAppearance().getBackColor().getRGB(), t.pixel(1, 1));
		assertTrue(dist(t.pixel(1, 1), 0xFFFFFFFF) > 300);
		int gray = t.pixel(100, 100);
		assertTrue(slice != gray);
		// A grayscale slice has red and blue channels within 3 of each other.
		assertTrue(Math.abs(android.graphics.Color.red(gray) - android.graphics.Color.blue(gray)) < 3);
	}

	@Test
	public void animatedPieTurnsToATappedSectorAndSnapsAndCardexFlipsAndExpands() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Sets the shared context before the pie and cardex views are created.
		CommonUtils.setContext(ctx);
		final List<SeriesPoint> passed = new CopyOnWriteArrayList<SeriesPoint>();
		ChartControl chart = new ChartControl(new ChartView(ctx) {
			@Override
			public void didSeriesPointHited(SeriesPoint point) {
				passed.add(point);
			}
		});
		Series pie = series("P", SeriesViewType.Pie, 1, 1, 2);
		chart.getDataSeries().add(pie);
		AnimationPieView view = new AnimationPieView(ctx, 150f);
		view.setSeries(pie);
		view.setOffset(0, 0);
		FrameLayout frame = new FrameLayout(ctx);
		frame.addView(view, new FrameLayout.LayoutParams(400, 400));
		Bitmap bmp = drawFrame(frame);
		// Values 1, 1 and 2 give shares .25, .25, .5 and sweeps of 90, 90, 180 degrees.
		assertEquals(Arrays.asList(.25f, .25f, .5f), view.mPercents);
		assertEquals(Arrays.asList(90f, 90f, 180f), view.mDegrees);
		// Each value is its sector's midpoint plus 45 degrees: 45 + 45, 135 + 45, 270 + 45.
		assertEquals(Arrays.asList(90f, 180f, 315f), view.mCenterDegrees);

		// sector 0 is centred under the pointer at the bottom; its pixels locate the pie
		int c0 = chart.getPalette().getColor(0).getRGB(), c2 = chart.getPalette().getColor(2).getRGB();
		// An inverted rectangle, so the first union sets the box to that pixel and later unions
		// widen it.
		Rect box = new Rect(400, 400, 0, 0);
		int pointer = 0;
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++)
				if (bmp.getPixel(x, y) == c0)
					box.union(x, y);
				else if (bmp.getPixel(x, y) == 0xFFDC2828)
					pointer++;
		// the pointer image (solid red) shows
		assertTrue(pointer > 0);
		// Sector 0 sits centred at the bottom, so its box's top is taken as the pie centre and its
		// height as the radius.
		float cx = box.exactCenterX(), cy = box.top, r = box.height();
		// A point 0.85 of the radius below the centre lies inside the sector under the pointer.
		assertEquals(c0, bmp.getPixel((int) cx, (int) (cy + r * 0.85f)));

		// a tap on the top sector turns it to the pointer, with a damped swing that snaps on it
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy - r / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx, cy - r / 2, 0));
		// Advances the main looper 50 ms per step and redraws, for up to 80 steps, stopping once
		// the animation has ended but not before the third step.
		for (int i = 0; i < 80 && !(i > 2 && frame.getChildAt(0).getAnimation().hasEnded()); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			bmp = drawFrame(frame);
		}
		assertEquals(c2, bmp.getPixel((int) cx, (int) (cy + r * 0.85f)));

		// cardex: ten cards of fifteen, a downward drag flips the front card, a double tap expands it
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		UFChartCardexLayout layout = new UFChartCardexLayout(act, null);
		assertNotNull(layout.getBackground());
		act.setContentView(layout);
		UFChartCardexView cardex = layout.getCardexView();
		cardex.setAdapter(new CardAdapter(ctx, 15));
		// Passing 0 for both specs means UNSPECIFIED; the view still measures 320 × 520.
		cardex.measure(0, 0);
		assertEquals(320, cardex.getMeasuredWidth());
		assertEquals(520, cardex.getMeasuredHeight());
		cardex.layout(0, 0, 320, 520);
		// Only ten of the fifteen cards are added as children.
		assertEquals(10, cardex.getChildCount());
		assertEquals(0, ((UFChartCardexItem) cardex.getChildAt(0)).getIndex());
		long t0 = 1000;
		// A down and then fifteen moves of 20 px, 300 px downward in all, flip the front card at
		// least twice.
		cardex.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 160, 100, 0));
		for (int i = 1; i <= 15; i++)
			cardex.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 20, MotionEvent.ACTION_MOVE, 160, 100 + i * 20, 0));
		int flipped = ((UFChartCardexItem) cardex.getChildAt(0)).getIndex();
		assertTrue(flipped >= 2);
		// Flipping replaces children rather than adding them, so the count stays at ten.
		assertEquals(10, cardex.getChildCount());
		cardex.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 320, MotionEvent.ACTION_UP, 160, 400, 0));
		ShadowLooper.idleMainLooper();
		// After the release the looper runs, and the front card moves on past the one seen during
		// the drag.
		assertTrue(((UFChartCardexItem) cardex.getChildAt(0)).getIndex() > flipped);

		final View[] expanded = new View[1];
		cardex.setOnExpandListener(new UFChartCardexView.OnExpandListener() {
			public void afterExpand(View v) {
				expanded[0] = v;
			}
		});
		long t1 = 5000;
		// Two taps 100 ms apart at the same spot form a double tap.
		cardex.dispatchTouchEvent(MotionEvent.obtain(t1, t1, MotionEvent.ACTION_DOWN, 160, 200, 0));
		cardex.dispatchTouchEvent(MotionEvent.obtain(t1, t1 + 20, MotionEvent.ACTION_UP, 160, 200, 0));
		cardex.dispatchTouchEvent(MotionEvent.obtain(t1 + 100, t1 + 100, MotionEvent.ACTION_DOWN, 160, 200, 0));
		cardex.dispatchTouchEvent(MotionEvent.obtain(t1 + 100, t1 + 120, MotionEvent.ACTION_UP, 160, 200, 0));
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 520, Bitmap.Config.ARGB_8888));
		cardex.draw(canvas);
		ShadowLooper.idleMainLooper();
		// The view has left cardex mode once the expand has begun.
		assertFalse(cardex.mIsCardexMode);
		// a test window draws no frames, so the expand animation is run to its end here
		cardex.getChildAt(0).getAnimation().getTransformation(1100, new Transformation());
		ShadowLooper.idleMainLooper();
		// The listener receives the cardex view itself.
		assertSame(cardex, expanded[0]);
	}

	/** Cards with a title and a tag; every fifth one heads a section. */
	static class CardAdapter extends UFChartCardexAdapter<String> {
		/**
		 * Fills the adapter with n titles, Card 0 to Card n − 1.
		 */
		CardAdapter(Context ctx, int n) {
			super(ctx, 0, new ArrayList<String>());
			for (int i = 0; i < n; i++)
				add("Card " + i);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the given item when there is one; otherwise builds an item with a 20 × 30 tag
			// image and a title.
			UFChartCardexItem item = (UFChartCardexItem) convertView;
			if (item == null) {
				item = new UFChartCardexItem(getContext());
				item.tag = new ImageView(getContext());
				item.title = new TextView(getContext());
				item.addView(item.tag, new LinearLayout.LayoutParams(20, 30));
				item.addView(item.title);
			}
			// Set on every call, reused items included, so getIndex always gives the current
			// position.
			item.setIndex(position);
			item.title.setText(getItem(position));
			return item;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions 0, 5 and 10 head sections; all others are normal cards.
			return position % 5 == 0 ? ITEM_TYPE_SECTION_HEADER : ITEM_TYPE_SECTION_NORMAL;
		}

		@Override
		public String getTitleForSection(int section) {
			return "Section " + section;
		}
	}

	/**
	 * Lays out the frame at exactly 400 × 400 and returns a new bitmap of it, so pixels can be
	 * read after each animation step.
	 */
	private static Bitmap drawFrame(FrameLayout frame) {
		frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 400, 400);
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * Counts drawn texts that equal s exactly.
	 */
	private static int countTexts(ChartTestSupport t, String s) {
		int n = 0;
		for (ChartTestSupport.Text x : t.g.texts)
			if (x.text.equals(s))
				n++;
		return n;
	}
}
