package garvalor.mobile.platform.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.Graphics2D;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesViewType;

/** Test support: builds charts, draws them to a Bitmap and records the texts drawn. */
class ChartTestSupport {
	/** A drawn text with the point it was drawn at, in bitmap coordinates. */
	static class Text {
		final String text;
		final float x, y;

		Text(String text, float x, float y) {
			this.text = text;
			this.x = x;
			this.y = y;
		}
	}

	/** Graphics2D that also records every text it draws. */
	static class RecordingGraphics extends Graphics2D {
		final List<Text> texts = new ArrayList<Text>();

		@Override
		public void drawString(float x, float y, String text, ChartBrush brush) {
			float[] p = { x, y };
			((Canvas) getGraphics()).getMatrix().mapPoints(p);
			texts.add(new Text(text, p[0], p[1]));
			super.drawString(x, y, text, brush);
		}

		/**
		 * Returns the first text drawn with that content, or null when none was drawn.
		 */
		Text find(String s) {
			for (Text t : texts)
				if (t.text.equals(s))
					return t;
			return null;
		}
	}

	final Bitmap bitmap;
	final RecordingGraphics g = new RecordingGraphics();

	ChartTestSupport(int w, int h) {
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		g.setGraphics(new Canvas(bitmap));
	}

	void draw(ChartControl chart) {
		chart.createDrawCommand(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())).execute(g);
	}

	int pixel(float x, float y) {
		// Coordinates are truncated to whole pixels.
		return bitmap.getPixel((int) x, (int) y);
	}

	static Series series(String name, SeriesViewType type, double... values) {
		Series s = new Series(name, type);
		for (int i = 0; i < values.length; i++)
			s.getPoints().add(new SeriesPoint(String.valueOf((char) ('A' + i)), new Object[] { values[i] }));
		return s;
	}

	static ChartControl chart(Series... series) {
		ChartControl chart = new ChartControl(null);
		for (Series s : series)
			chart.getDataSeries().add(s);
		return chart;
	}

	/** Colour distance (sum of channel differences). */
	static int dist(int c1, int c2) {
		// Alpha is not compared.
		return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
				+ Math.abs(Color.blue(c1) - Color.blue(c2));
	}

	/** The hit regions of the plot, in point order of the series. */
	static RectF[] regions(ChartControl chart, Series s) {
		// Points without a recorded region stay null.
		RectF[] result = new RectF[s.getPoints().size()];
		for (java.util.Map.Entry<RectF, Object> e : chart.getPlot().getRegions().entrySet())
			if (e.getValue() instanceof SeriesPoint && ((SeriesPoint) e.getValue()).getOwner() == s)
				result[((SeriesPoint) e.getValue()).index()] = e.getKey();
		return result;
	}
}
