/*
 * Holds the settings of a color gradient: its direction, two or three colors, a transparency, a
 * radial center offset and an optional target polygon. ChartBrush reads the direction, colors,
 * useMiddle flag, visibility and radial offsets when it builds its shader. assign copies every
 * field from another gradient, and both ChartBrush.setGradient and the draw methods here use it to
 * pass settings to a brush. The draw methods copy this gradient into the graphics' current brush,
 * then fill a rectangle or a polygon with it.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

public class Gradient extends GraphicsElement {
    protected boolean visible = true; // 是否可见
    private Point[] customTargetPolygon = null; // 自定义绘制的多边形
    private GradientMode direction = GradientMode.LeftToRight;
    private DrawColor startColor = DrawColor.GOLD;
    private DrawColor middleColor = DrawColor.GRAY;
    private DrawColor endColor = DrawColor.WHITE;
    private boolean useMiddle; // 是否使用中间色
    private int transparency = 0;
    private double angle = 0; // 角度
    private int radialX = 0;
    private int radialY = 0;

    public Gradient() {
    }

    public Gradient(DrawColor startColor, DrawColor endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public Gradient(DrawColor startColor, DrawColor endColor, GradientMode gradientMode) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.direction = gradientMode;
    }

    public void assign(Gradient value) {
        // Copies field by field, including the useMiddle flag as it is. The polygon array is
        // shared, not cloned, so changes to its elements show in both gradients.
        this.angle = value.angle;
        this.direction = value.direction;
        this.startColor = value.startColor;
        this.middleColor = value.middleColor;
        this.endColor = value.endColor;
        this.radialX = value.radialX;
        this.radialY = value.radialY;
        this.customTargetPolygon = value.customTargetPolygon;
        this.useMiddle = value.useMiddle;
        this.visible = value.visible;
        this.transparency = value.transparency;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public GradientMode getDirection() {
        return direction;
    }

    public void setDirection(GradientMode direction) {
        if (this.direction != direction) {
            this.direction = direction;
        }
    }

    public DrawColor getStartColor() {
        return startColor;
    }

    public void setStartColor(DrawColor startColor) {
        this.startColor = startColor;
    }

    public boolean getUseMiddle() {
        return useMiddle;
    }

    public void setUseMiddle(boolean useMiddle) {
        this.useMiddle = useMiddle;
    }

    public DrawColor getMiddleColor() {
        return middleColor;
    }

    public void setMiddleColor(DrawColor middleColor) {
        // Only when the color actually changes, useMiddle is set on or off according to
        // DrawColor.isEmpty. Setting the same color again keeps whatever setUseMiddle set.
        if (this.middleColor != middleColor) {
            this.middleColor = middleColor;
            useMiddle = !DrawColor.isEmpty(middleColor);
        }
    }

    public DrawColor getEndColor() {
        return endColor;
    }

    public void setEndColor(DrawColor endColor) {
        this.endColor = endColor;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        this.visible = v;
    }

    public int getRadialX() {
        return radialX;
    }

    public void setRadialX(int value) {
        radialX = value;
    }

    public int getRadialY() {
        return radialY;
    }

    public void setRadialY(int value) {
        radialY = value;
    }

    public Point[] getCustomTargetPolygon() {
        return customTargetPolygon;
    }

    public void setCustomTargetPolygon(Point[] value) {
        customTargetPolygon = value;
    }

    /**
     * 按透明度修正颜色
     * @param color
     * @return
     */
    public DrawColor correctColor(DrawColor color) {
        // Zero leaves the color as it is; any other value is passed to DrawColor.transparentColor.
        return transparency != 0 ? color.transparentColor(transparency) : color;
    }

    public void draw(IGraphics g, RectF rect) {
        // The copied settings stay on the brush after this call, so later fills with the same
        // brush also use this gradient; getGradient creates the brush's gradient if it has none.
        g.getBrush().getGradient().assign(this);
        g.rectangle(rect);
    }

    public void draw(IGraphics g, PointF[] points) {
        // The gradient is sized to the points' bounding box; Graphics2D.polygon needs at least one
        // point.
        g.getBrush().getGradient().assign(this);
        g.polygon(points);
    }
}
