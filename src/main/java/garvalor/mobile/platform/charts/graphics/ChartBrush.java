/*
 * Describes a fill, which can be a plain color, a bitmap image or a gradient, and turns it into an
 * Android Paint for the area being filled. The rectangle overload of getPaint picks the shader in
 * order: a visible gradient first, then the image, then the plain color. preparePaint applies that
 * choice to one Paint that is created once and then reused, so a later call on the same brush
 * overwrites a Paint returned earlier. Gradient shaders are sized from the target area, either the
 * given rectangle or the bounding box of a polygon's points. The hatch, foreground color, image
 * mode and image transparency settings are only stored and returned in this class.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public class ChartBrush extends GraphicsElement {
    protected boolean visible = true;
    protected DrawColor color = DrawColor.WHITE;
    private DrawColor foregroundColor = DrawColor.SILVER;
    private transient Image image;
    private ImageMode imageMode = ImageMode.STRETCH;
    private boolean imageTransparent;

    // Hatch brushes
    private boolean solid = true;
    private HatchStyle style = HatchStyle.BACKWARDDIAGONAL;
    private boolean wrapTile = true;
    private transient Image hatchImage;
    // gradient brush
    private Gradient gradient;
    /**
     * Empty rectangle used by the no-argument getPaint, so a gradient built from it has both end
     * points at the origin.
     */
    private final RectF zeroRect = new RectF(0, 0, 0, 0);

    /**
     * Filled in again on every polygonBounds call, so a caller must not keep the returned
     * rectangle past the next call with points.
     */
    private final transient RectF polyBounds = new RectF(0, 0, 0, 0);

    protected transient int internalTransparency = 0;

    protected transient DrawColor defaultColor;

    /**
     * The one Paint shared by every getPaint call on this brush.
     */
    private transient Paint paint;

    protected transient boolean defaultVisible;

    public ChartBrush(DrawColor color, boolean visible) {
        super();
        this.color = color;
        // defaultColor and defaultVisible keep the values the brush was constructed with.
        defaultColor = this.color;
        this.visible = visible;
        defaultVisible = this.visible;
    }

    public ChartBrush() {
        this(DrawColor.WHITE);
    }

    public ChartBrush(DrawColor color) {
        this(color, true);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public DrawColor getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(DrawColor foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public ImageMode getImageMode() {
        return imageMode;
    }

    public void setImageMode(ImageMode imageMode) {
        this.imageMode = imageMode;
    }

    public boolean isImageTransparent() {
        return imageTransparent;
    }

    public void setImageTransparent(boolean imageTransparent) {
        this.imageTransparent = imageTransparent;
    }

    public boolean isSolid() {
        return solid;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public HatchStyle getStyle() {
        return style;
    }

    public void setStyle(HatchStyle style) {
        this.style = style;
    }

    public boolean isWrapTile() {
        return wrapTile;
    }

    public void setWrapTile(boolean wrapTile) {
        this.wrapTile = wrapTile;
    }

    public Image getHatchImage() {
        return hatchImage;
    }

    public void setHatchImage(Image hatchImage) {
        this.hatchImage = hatchImage;
    }

    public Gradient getGradient() {
        // Creates a default Gradient on first access. A new Gradient starts visible, so calling
        // this getter alone makes getGradientVisible return true.
        if (gradient == null) {
            gradient = new Gradient();
        }
        return gradient;
    }

    /**
     * 设置渐变色
     * 
     * @param newGradient
     */
    public void setGradient(Gradient newGradient) {
        // Copies the field values into this brush's own Gradient instead of keeping the caller's
        // object, so later edits to newGradient don't reach the brush. Passing null drops the
        // gradient and turns gradient fills off.
        if (newGradient == null) {
            gradient = null;
        } else {
            getGradient().assign(newGradient);
        }
    }

    public DrawColor getColor() {
        return color;
    }

    public void setColor(DrawColor color) {
        this.color = color;
    }

    public Paint getPaint(PointF[] points) {
        // Sizes the gradient to the points' bounding box; unlike the rectangle overload, this one
        // never uses the image and falls back to the plain color.
        if (getGradientVisible()) {
            return preparePaint(getGradientShader(polygonBounds(points)));
        } else {
            return preparePaint(null);
        }
    }

    private RectF polygonBounds(PointF[] points) {
        // The bounds start at the first point and grow to take in every other point.
        polyBounds.setEmpty();
        int maxj = points.length;
        if (maxj != 0) {
            polyBounds.left = points[0].x;
            polyBounds.top = points[0].y;
            polyBounds.right = points[0].x;
            polyBounds.bottom = points[0].y;
            // Example: points (3,5), (1,8), (4,2) start the box at 3,5,3,5 and grow it to left 1,
            // top 2, right 4, bottom 8. The else-if is enough because, once the box starts at a
            // real point, a value below left can't also be above right.
            for (int j = 1; j < maxj; j++) {
                float cx = points[j].x;
                float cy = points[j].y;
                if (cx < polyBounds.left) {
                    polyBounds.left = cx;
                } else if (cx > polyBounds.right) {
                    polyBounds.right = cx;
                }

                if (cy < polyBounds.top) {
                    polyBounds.top = cy;
                } else if (cy > polyBounds.bottom) {
                    polyBounds.bottom = cy;
                }
            }
        } else {
            // With no points the box stays empty, at the origin.
            polyBounds.left = 0;
            polyBounds.top = 0;
        }
        return polyBounds;
    }

    public Paint getPaint() {
        return getPaint(zeroRect);
    }

    public Paint getPaint(RectF rect) {
        if (getGradientVisible()) {
            return preparePaint(getGradientShader(rect));
        }
        if (image != null) {
            // The bitmap is tiled from its own size, mirrored in both directions, and is not
            // scaled to the rectangle.
            return preparePaint(new BitmapShader(image.bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
        }
        return preparePaint(null);
    }

    private Paint preparePaint(Shader shader) {
        // The Paint is shared, so style, color, shader and dither are all set again on every call;
        // dithering is on only while a shader is set.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true); // 抗锯齿
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color.getRGB());
        paint.setShader(shader);
        paint.setDither(shader != null); // 抖动,使得颜色平滑过度
        return paint;
    }

    public boolean getGradientVisible() {
        // Never creates a gradient, unlike getGradient.
        return gradient != null && gradient.visible;
    }

    // 获取线性渐变
    private Shader getLinearGradientShaer(RectF rect, float degrees, int[] gradientColors) {
        PointF point0, point1;
        // At 0 and 90 degrees the gradient runs along the top edge or the left edge. Other angles
        // put the end points at the center plus and minus (x, y). The length works out to width
        // times |cos| plus height times |sin|, which is the rectangle's extent along that
        // direction. For example, 45 degrees on a 100 by 100 rectangle gives a length of about
        // 141.4 and x = y = 50, which places the end points on opposite corners.
        if (degrees == 0) {
            point0 = new PointF(rect.left, rect.top);
            point1 = new PointF(rect.right, rect.top);
        } else if (degrees == 90) {
            point0 = new PointF(rect.left, rect.top);
            point1 = new PointF(rect.left, rect.bottom);
        } else {
            double x, y;
            double radians = Math.PI * degrees / 180;
            if (Math.abs(Math.tan(radians)) <= 1) {
                float rectWidth = rect.width();
                float rectHeight = rect.height();
                double sine = Math.sin(radians);
                double cosine = Math.cos(radians);
                double tangent = Math.tan(radians);
                double gradientLength = rectWidth / Math.abs(cosine) + (rectHeight - rectWidth * Math.abs(tangent))
                        * Math.abs(sine);
                x = gradientLength * cosine / 2.0;
                y = gradientLength * sine / 2.0;
            } else {
                // For angles steeper than 45 degrees, the code swaps width and height and turns
                // the angle back by 90 degrees, so tan stays between -1 and 1 and stays finite
                // near ±90. This gives the same end points: at -90, x is 0 and y is -height/2, so
                // the gradient runs from the bottom edge to the top edge.
                float rectWidth = rect.height(); // switched
                float rectHeight = rect.width(); // switched
                radians = radians - (Math.PI / 2);
                double sine = Math.sin(radians);
                double cosine = Math.cos(radians);
                double tangent = Math.tan(radians);

                double gradientLength = rectWidth / Math.abs(cosine) + (rectHeight - rectWidth * Math.abs(tangent))
                        * Math.abs(sine);
                x = -(gradientLength * sine / 2.0);
                y = gradientLength * cosine / 2.0;

            }
            point0 = new PointF(rect.centerX() - (float) x, rect.centerY() - (float) y);
            point1 = new PointF(rect.centerX() + (float) x, rect.centerY() + (float) y);
        }
        int[] colors = gradientColors;
        // With null positions the colors are spread evenly between the end points, and CLAMP
        // repeats the end colors beyond them.
        LinearGradient gradientShader = new LinearGradient(point0.x, point0.y, point1.x, point1.y, colors, null,
                Shader.TileMode.CLAMP);
        return gradientShader;
    }

    // 获取径向渐变
    private Shader getRadialGradientShaer(RectF rect, float degrees, int[] gradientColors) {
        // Using the rectangle's diagonal as the radius means the circle reaches past every corner
        // from any center inside it; radialX and radialY shift the center by their pixel values.
        float radius = (float) Math.hypot(rect.width(), rect.height());
        PointF center = new PointF(rect.centerX(), rect.centerX());
        RadialGradient shader = new RadialGradient(gradient.getRadialX() + center.x, gradient.getRadialY() + center.y,
                radius, gradientColors, null, Shader.TileMode.CLAMP);
        return shader;
    }

    // 获取渐变效果
    private Shader getGradientShader(RectF rect) {
        // Assumes a gradient exists, since callers check getGradientVisible first. Each direction
        // becomes an angle in degrees for the linear shader; on Android y grows downward, so
        // positive angles turn clockwise, and 180 runs from the right edge to the left edge. The
        // dir value chooses between the radial and the linear shader.
        GradientDirection dir = GradientDirection.HORIZONTAL;
        float degrees = 0;
        switch (gradient.getDirection()) {
        case LeftToRight:
            degrees = 0;
            dir = GradientDirection.HORIZONTAL;
            break;
        case TopToBottom:
            degrees = 90;
            dir = GradientDirection.VERTICAL;
            break;
        case TopLeftToBottomRight:
            degrees = 45;
            dir = GradientDirection.FORWARDDIAGONAL;
            break;
        case TopRightToBottomLeft:
            degrees = 135;
            dir = GradientDirection.HORIZONTAL;
            break;
        case BottomToTop:
            degrees = -90;
            dir = GradientDirection.VERTICAL;
            break;
        case BottomRightToTopLeft:
            degrees = -135;
            dir = GradientDirection.BACKDIAGONAL;
            break;
        case RightToLeft:
            degrees = 180;
            dir = GradientDirection.HORIZONTAL;
            break;
        case BottomLeftToTopRight:
            degrees = -45;
            dir = GradientDirection.BACKDIAGONAL;
            break;
        }
        int[] gradientColors;
        // Two colors unless useMiddle puts the middle color between the start and end colors.
        if (gradient.getUseMiddle()) {
            gradientColors = new int[] { gradient.getStartColor().getRGB(), gradient.getMiddleColor().getRGB(),
                    gradient.getEndColor().getRGB() };
        } else {
            gradientColors = new int[] { gradient.getStartColor().getRGB(), gradient.getEndColor().getRGB() };
        }
        if (dir == GradientDirection.RADIAL) {
            return getRadialGradientShaer(rect, degrees, gradientColors);
        }
        return getLinearGradientShaer(rect, degrees, gradientColors);
    };

    private enum GradientDirection {
        HORIZONTAL, VERTICAL, RADIAL, BACKDIAGONAL, FORWARDDIAGONAL;
    }
}
