/*
 * Implements IGraphics on an Android Canvas. setGraphics must be given a Canvas before any drawing
 * or state call, because each of those goes straight to that canvas. The class keeps a current
 * brush, pen, font and text alignment for calls that don't pass their own. Fills and outlines are
 * drawn in two passes, brush first and then pen, and each pass runs only when its object is
 * visible. Text measuring reuses the shared textSize and textBounds objects, so each measuring
 * call overwrites the last result.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.Dimension;

public class Graphics2D implements IGraphics {
    private Canvas canvas;
    public View hostView;

    protected ChartFont font = new ChartFont();

    private Dimension textSize = new Dimension();
    private Rect textBounds = new Rect();
    private Alignment textAlign = Alignment.Near;

    private ChartBrush brush = new ChartBrush();

    private ChartPen pen = new ChartPen();

    private final transient Path polyPath = new Path();

    @Override
    public ChartBrush getBrush() {
        return brush;
    }

    @Override
    public void setBrush(ChartBrush brush) {
        this.brush = brush;
    }

    @Override
    public void setGraphics(Object g) {
        canvas = (Canvas) g;
        // PaintFlagsDrawFilter clears no flags and sets anti-aliasing and bitmap filtering, so
        // every paint drawn on this canvas gets both.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public Object getGraphics() {
        return canvas;
    }

    @Override
    public ChartFont getFont() {
        return font;
    }

    @Override
    public void setFont(ChartFont font) {
        this.font = font;
    }

    @Override
    public void saveState() {
        // Every saveState needs a matching restoreState.
        canvas.save();
    }

    @Override
    public void restoreState() {
        canvas.restore();
    }

    @Override
    public void clipToRect(RectF rect) {
        canvas.clipRect(rect);
    }

    /**
     * 移动坐标
     */
    @Override
    public void translateCTM(float dx, float dy) {
        canvas.translate(dx, dy);
    }

    @Override
    public void textOut(float x, float y, String text) {
        drawString(x, y, text, getFont().getBrush());
    }

    @Override
    public void drawString(float x, float y, String text, ChartBrush aBrush) {
        Paint p = font.getPaint();
        // getFontHeight measures "W" into textSize and textBounds, so it runs before the text's
        // own measurement.
        textSize.height = getFontHeight();
        p.getTextBounds(text, 0, text.length(), textBounds);
        textSize.width = textBounds.width() + 2;
        Alignment align = getTextAlign();
        // Example: text 40 pixels wide measures 42, so Center moves x left by 21 and Far moves it
        // left by 42.
        if (align == Alignment.Center) {
            x -= (textSize.width / 2.0f);
        } else if (align == Alignment.Far) {
            x -= textSize.width;
        }
        // drawText takes a baseline, so adding the font height minus 2 makes y work as the top of
        // the line.
        canvas.drawText(text, x, y + textSize.height - 2, p);
    }

    @Override
    public void rectangle(RectF rect) {
        rectangle(rect, brush, pen);
    }

    @Override
    public void rectangle(RectF rect, ChartBrush aBrush, ChartPen aPen) {
        // Here an image takes priority over a gradient, unlike in ChartBrush.getPaint. The whole
        // bitmap is stretched to fill the rectangle.
        RectF r = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        if (aBrush != null && aBrush.isVisible()) {
            Image image = aBrush.getImage();
            if (image != null) {
                canvas.drawBitmap(image.bitmap, null, r, null);
            } else {
                Paint paint = aBrush.getPaint(rect);
                canvas.drawRect(r, paint);
            }
        }
        if (aPen != null && aPen.isVisible()) {
            Paint paint = aPen.getPaint();
            canvas.drawRect(r, paint);
        }
    }

    @Override
    public void polygon(PointF[] points) {
        // Reuses polyPath, and uses the current brush and pen; points[0] means an empty array
        // throws. The fill closes the shape by itself.
        polyPath.reset();
        polyPath.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; ++i) {
            polyPath.lineTo(points[i].x, points[i].y);
        }
        if (brush.isVisible()) {
            Paint paint = brush.getPaint(points);
            canvas.drawPath(polyPath, paint);
        }
        if (pen.isVisible()) {
            Paint paint = pen.getPaint();
            canvas.drawPath(polyPath, paint);
        }
    }

    @Override
    public void drawPath(Path path, ChartBrush aBrush, ChartPen aPen) {
        RectF pathBounds = new RectF();
        // With exact set to false, the bounds come from the path's points, including curve control
        // points, and they size any gradient fill.
        path.computeBounds(pathBounds, false);
        if (aBrush != null && aBrush.isVisible()) {
            Paint paint = aBrush.getPaint(pathBounds);
            canvas.drawPath(path, paint);
        }
        if (aPen != null && aPen.isVisible()) {
            Paint paint = aPen.getPaint();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void rotate(float degrees) {
        canvas.rotate(degrees);
    }

    @Override
    public void measureString(Dimension outSize, ChartFont font, String text) {
        Paint p = font.getPaint();
        p.getTextBounds(text, 0, text.length(), textBounds);
        // Both sizes get 2 pixels of padding: bounds of 40 by 12 give 42 by 14.
        outSize.width = textBounds.width() + 2;
        outSize.height = textBounds.height() + 2;
    }

    @Override
    public float textHeight(ChartFont font, String text) {
        measureString(textSize, font, text);
        return textSize.height;
    }

    @Override
    public float textWidth(ChartFont font, String text) {
        measureString(textSize, font, text);
        return textSize.width;
    }

    @Override
    public float textHeight(String text) {
        return textHeight(font, text);
    }

    @Override
    public float textWidth(String text) {
        return textWidth(font, text);
    }

    @Override
    public float getFontHeight() {
        // Example: if "W" measures 12 pixels tall, measureString gives 14 and this returns 16.
        return textHeight("W") + 2;
    }

    @Override
    public Alignment getTextAlign() {
        return textAlign;
    }

    @Override
    public void setTextAlign(Alignment align) {
        textAlign = align;
    }

    @Override
    public void drawLine(PointF startPoint, PointF endPoint, ChartPen pen) {
        Paint paint = pen.getPaint();
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
    }

    @Override
    public void dashedLine(PointF startPoint, PointF endPoint, ChartPen pen) {
        Paint paint = pen.getPaint();
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        // Dashes of 5 pixels drawn and 5 skipped, starting 1 pixel in; the effect is set on the
        // pen's own Paint.
        paint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1.0f));
        canvas.drawPath(path, paint);

    }

}
