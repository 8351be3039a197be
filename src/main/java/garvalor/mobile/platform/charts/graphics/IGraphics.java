/*
 * Declares the drawing surface that draw commands call: brush and font state, save and restore of
 * canvas state, clipping, translation and rotation, output of shapes, paths, lines and text, and
 * text measurement. The getters and setters hold a current brush, font and text alignment. Calls
 * that take no brush or font of their own, such as textOut, rectangle(rect) and polygon, have only
 * that state to go by.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.Dimension;

/** Drawing surface the draw commands run on; Graphics2D implements it over a Canvas. */
public interface IGraphics {
	ChartBrush getBrush();

	void setBrush(ChartBrush brush);

	void setGraphics(Object g);

	Object getGraphics();

	ChartFont getFont();

	void setFont(ChartFont font);

	void saveState();

	void restoreState();

	void clipToRect(RectF rect);

	void translateCTM(float dx, float dy);

	void textOut(float x, float y, String text);

	void drawString(float x, float y, String text, ChartBrush brush);

	void rectangle(RectF rect);

	void rectangle(RectF rect, ChartBrush brush, ChartPen pen);

	void polygon(PointF[] points);

	void drawPath(Path path, ChartBrush brush, ChartPen pen);

	void rotate(float degrees);

	/**
	 * Writes the measured size into outSize instead of returning a new Dimension.
	 */
	void measureString(Dimension outSize, ChartFont font, String text);

	float textHeight(ChartFont font, String text);

	float textWidth(ChartFont font, String text);

	float textHeight(String text);

	float textWidth(String text);

	float getFontHeight();

	Alignment getTextAlign();

	void setTextAlign(Alignment align);

	void drawLine(PointF startPoint, PointF endPoint, ChartPen pen);

	void dashedLine(PointF startPoint, PointF endPoint, ChartPen pen);
}
