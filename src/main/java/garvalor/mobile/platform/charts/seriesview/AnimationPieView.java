/*
 * Draws a Series as a pie of filled arcs with a pointer bitmap on one side, and rotates the whole
 * view so that a tapped sector settles under the pointer. All geometry sized from the radius is
 * built lazily on the first onDraw, so setSeries and setOffset must be called before the view is
 * first drawn. A tap starts a decelerating move. When it ends, startSwing snaps to the nearest
 * sector centre and chains four damped rotations. During the move a Timer task tracks the angle,
 * beeping and notifying the chart's host each time the pointer enters a new sector on the path.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.galnovex.uap.um.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import garvalor.mobile.platform.charts.ChartView;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.utils.CommonUtils;

/**
 * Angles throughout are canvas degrees: 0 points right and values grow clockwise on screen because
 * y points down, so 90 is straight down. Sector index i refers to the same entry in mPercents,
 * mDegrees, mCenterDegrees, mArcPaints, colors and the series' actual points.
 */
public class AnimationPieView extends View implements
        Animation.AnimationListener, GestureDetector.OnGestureListener {

    /**
     * 自定义sector动画
     */
    private class RotateAnimation extends
            android.view.animation.RotateAnimation {

        /**
         * Direction flag read by MyTimerTask to decide whether the tracked angle grows or shrinks.
         * onLocationSectorAnimation sets it before starting the move.
         */
        private boolean mIsClockwise;

        public boolean isIsClockwise() {
            return mIsClockwise;
        }

        public void setIsClockwise(boolean isClockwise) {
            this.mIsClockwise = isClockwise;
        }

        public RotateAnimation(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RotateAnimation(float fromDegrees, float toDegrees) {
            super(fromDegrees, toDegrees);
        }

        /**
         * Unpacks the point into the absolute-pivot constructor below.
         */
        public RotateAnimation(float fromDegrees, float toDegrees, PointF pointF) {
            this(fromDegrees, toDegrees, pointF.x, pointF.y);
        }

        /**
         * With this platform constructor the pivot is an absolute pixel position in the view,
         * which is how every rotation here turns around mCenterPoint.
         */
        public RotateAnimation(float fromDegrees, float toDegrees, float pivotX,
                float pivotY) {
            super(fromDegrees, toDegrees, pivotX, pivotY);
        }

        public RotateAnimation(float fromDegrees, float toDegrees,
                int pivotXType, float pivotXValue, int pivotYType,
                float pivotYValue) {
            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType,
                    pivotYValue);
        }

        /**
         * Adds nothing to the platform behaviour; the superclass computes the whole rotation about
         * the pivot.
         */
        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            super.applyTransformation(interpolatedTime, t);
        }

        /**
         * Only logs after the platform start; no timing is altered.
         */
        @Override
        public void start() {
            super.start();
            Log.i("ani start");
        }

        @Override
        public void startNow() {
            super.startNow();
            Log.i("ani startNow");
        }
    }

    /**
     * 指示图标位置-左
     */
    public final static int INDICATOR_LEFT = 1;
    /**
     * 指示图标位置-上
     */
    public final static int INDICATOR_TOP = 2;
    /**
     * 指示图标位置-右
     */
    public final static int INDICATOR_RIGHT = 3;
    /**
     * 指示图标位置-下
     */
    public final static int INDICATOR_BOTTOM = 4;

    /**
     * Loaded in initIndicatorRect. onDraw only sets their bounds: the frame matches mPieViewRect
     * and the mask is 5 pixels larger on every side.
     */
    private Drawable mPieMaskDrawable;
    private Drawable mPieFrameDrawable;

    /**
     * Series
     */
    private Series mSeries;
    private static String TAG = "AnimationPieView";

    /**
     * Pie centre in view pixels, recomputed by offsetDrawrect as the middle of mBigOval. Every
     * rotation pivot and every tap angle is measured from it.
     */
    private PointF mCenterPoint;
    private float mCircleCenterX;
    private float mCircleCenterY;
    /**
     * Stays null until the first draw, so taps before then are dropped by the null check in
     * onTouchEvent.
     */
    private GestureDetector mGestureDetector;

    /**
     * 记录百分比
     */
    public ArrayList<Float> mPercents;
    /**
     * 记录扇形角度
     */
    public ArrayList<Float> mDegrees;
    /**
     * 记录扇形中心角度
     */
    public ArrayList<Float> mCenterDegrees;

    /**
     * Offsets from mCenterPoint to the leading edge of each sector, one per sector, each of length
     * mInnerRadius; filled by initArcLine.
     */
    private ArrayList<PointF> mArcLinePoints;
    private PointF mOffset;
    /**
     * Rotation of the pie at rest, in degrees; positive values carry sectors clockwise on screen.
     * It is folded into [0, 360) after a move, and startSwing sets it to its target before the
     * swing that reaches that target has finished.
     */
    private float mLastDegree = 0f;
    /**
     * Value of mLastDegree when the current move started; MyTimerTask interpolates from it.
     */
    private float mStartAnimationDegree = 0f;

    /**
     * Starts as the radius given to the constructor. offsetDrawrect then reduces it to leave room
     * for the pointer.
     */
    private float mPieViewRadius;
    /**
     * 0.94666666 of the reduced radius; the radius of the drawn arcs in mBigOval and of the sector
     * gradients.
     */
    private float mInnerRadius;

    private Paint centerPaint;
    private Paint circlePaint;
    private Paint textPaint;

    /**
     * The four steps of the settle swing. onAnimationEnd creates each one in turn when the
     * previous one ends.
     */
    private RotateAnimation m1stRotate;
    private RotateAnimation m2ndRotate;
    private RotateAnimation m3rdRotate;
    private RotateAnimation m4thRotate;
    private Paint[] mPaints;
    private Paint[] mArcPaints;
    private Paint textPercentsPaint;
    private Paint arcLinePaint;
    private int[] colors;
    private Paint bitmapPaint;

    private Bitmap mIndicatorBitmap;
    /**
     * Scale applied to the pointer image, radius / 300, so a radius of 150 gives 0.5.
     */
    private float mIndicatorBitmapScaling;

    /**
     * True from the start of a move until the last swing step ends; onDraw skips the labels while
     * it is set.
     */
    private Boolean mIsAnimating = false;

    /**
     * Pie bounds after the pointer's strip is taken off, then moved by mOffset on the first draw.
     * Labels, frame and mask are placed from it.
     */
    private RectF mPieViewRect;
    /**
     * Only left and top are used, as the drawing position of the pointer bitmap.
     */
    private RectF mIndicatorRect;
    /**
     * Square holding the arcs, inset from mPieViewRect by the gap between the two radii. mOffset
     * does not move it.
     */
    private RectF mBigOval;
    /**
     * Signed distance from the rotation before startSwing to its target. The swing steps overshoot
     * by 3/4, 2/4 and 1/4 of it.
     */
    private float mDegreeToSwing = 0.0F;
    private PointF mLastPoint;

    /**
     * First-draw flag; onDraw runs the whole setup chain once and then clears it.
     */
    private boolean mIsInit = true;

    /**
     * 定义指示图标方向，默认：底部。
     */
    private DrawOptions.PointerLocation mIndicatorDirection = DrawOptions.PointerLocation.Bottom;

    /**
     * Polls the move animation. It is cancelled when its task sees progress past 1 or when a new
     * tap starts another move.
     */
    private Timer timer = null;

    /**
     * Period in milliseconds of the timer that tracks the move.
     */
    private static int BEEP_INTERVAL = 10;
    private static int MOVE_DURATION = 10;
    /**
     * Length in milliseconds of each of the four swing steps.
     */
    private static int ROTATE_DURATION = 300;

    /**
     * 记录移动到定点后，中间经过的sector Index list。
     */
    private ArrayList<Integer> mRotateLocationIndexList = new ArrayList<Integer>();

    /**
     * 当前指示图标索引位置。
     */
    private int mLocateSectorIndex = 0;

    /**
     * The decelerating rotation started by a tap. Its start launches the timer and its end
     * launches startSwing.
     */
    private RotateAnimation mMoveAnimation;

    private RotateAnimation mTouchSectorAnimation;

    /**
     * Reached only through the public constructors, which always follow it with setRadius.
     */
    private AnimationPieView(Context context) {
        super(context);
    }

    /**
     * The radius here is the outer size before offsetDrawrect trims it. The rectangles start empty
     * and are filled during the first draw.
     */
    private void setRadius(float radius) {
        mPieViewRadius = radius;
        mIndicatorBitmapScaling = this.mPieViewRadius / 150 / 2;

        mPieViewRect = new RectF();
        mIndicatorRect = new RectF();

    }

    /**
     * 获取指示图标中心点角度。
     */
    private float getInitIndicatorCenterDegree() {
        // Maps the pointer side to the canvas angle at which the pointer points into the pie:
        // Bottom 90, Left 180, Top 270, Right 0. Sector 0 is centred at this angle when the
        // rotation is zero.
        float centralAngle = 0.0f;
        switch (mIndicatorDirection) {
        case Bottom:
            centralAngle = 90;
            break;
        case Left:
            centralAngle = 180;
            break;
        case Top:
            centralAngle = 270;
            break;
        case Right:
            break;

        default:
            break;
        }

        return centralAngle;
    }

    /**
     * 初始化指示图标绘制位置，mIndicatorRect对象。<br>
     * 提示：根据不同的指示图标的位置，初始化不同的位置。
     */
    private void initIndicatorRect() {
        // Resource paths are relative to ChartView's package. Images and sound are loaded here,
        // during the first draw, after offsetDrawrect has sized mPieViewRect.
        InputStream maskStream = ChartView.class
                .getResourceAsStream(String.format("resources/%s.png", //$NON-NLS-1$
                        "pie_mask")); //$NON-NLS-1$
        this.mPieMaskDrawable = new BitmapDrawable(getResources(), maskStream);

        InputStream frameStream = ChartView.class
                .getResourceAsStream(String.format("resources/%s.png", //$NON-NLS-1$
                        "pie_frame")); //$NON-NLS-1$
        this.mPieFrameDrawable = new BitmapDrawable(getResources(), frameStream);
        initSounds();
        // init indicator rect with the indicator location on the rule of layout,
        // left up corner-based
        switch (mIndicatorDirection) {
        // Centred horizontally on the pie, with 2/5 of the pointer height over the pie's bottom
        // edge and 3/5 below it, the strip that offsetDrawrect reserved. Divisions are on ints, so
        // a 25-pixel-high pointer overlaps by 25*2/5 = 10.
        case Bottom:
            mIndicatorRect.left = mPieViewRect.left + mPieViewRadius
                    - mIndicatorBitmap.getWidth() / 2;
            mIndicatorRect.top = mPieViewRect.bottom
                    - mIndicatorBitmap.getHeight() * 2 / 5;
            break;

        // 3/5 of the width lies left of the pie, which offsetDrawrect moved right by the same
        // amount, so before mOffset the pointer starts at x 0.
        case Left:
            mIndicatorRect.left = mPieViewRect.left
                    - mIndicatorBitmap.getWidth() * 3 / 5;
            mIndicatorRect.top = mPieViewRect.top + mPieViewRadius
                    - mIndicatorBitmap.getHeight() / 2;
            break;

        // Mirror of the Bottom case: 3/5 of the height above the pie, which offsetDrawrect moved
        // down by that amount.
        case Top:
            mIndicatorRect.left = mPieViewRect.left + mPieViewRadius
                    - mIndicatorBitmap.getWidth() / 2;
            mIndicatorRect.top = mPieViewRect.top
                    - mIndicatorBitmap.getHeight() * 3 / 5;
            break;

        // 2/5 of the width overlaps the pie's right edge; the pie itself stays at the origin.
        case Right:
            mIndicatorRect.left = mPieViewRect.right
                    - mIndicatorBitmap.getWidth() * 2 / 5;
            mIndicatorRect.top = mPieViewRect.top + mPieViewRadius
                    - mIndicatorBitmap.getHeight() / 2;
            break;

        default:
            break;
        }

    }

    /**
     * 传入series对象
     */
    public void setSeries(Series series) {
        // Must be set before the first draw, which reads the series' points, colours and labels.
        this.mSeries = series;
    }

    /**
     * 初始绘制饼图
     */
    public void initArcLine() {
        // One paint and one colour per actual point. Calling this again appends a second set of
        // entries to the angle lists, because only initPieParams creates them.
        mArcPaints = new Paint[mSeries.getActualPoints().size()];
        colors = new int[mSeries.getActualPoints().size()];
        // 计算总数
        Float total = 0f;
        // Sum of the first values; a zero total makes every percentage NaN.
        for (SeriesPoint point : mSeries.getActualPoints()) {
            total += new Float(point.firstValue());
        }

        // 图标点角度中心添加到列表
        float centralAngle = getInitIndicatorCenterDegree();
        // Sector 0's centre is the pointer angle itself.
        Float mCenterDegree = new Float(centralAngle);
        mCenterDegrees.add(mCenterDegree);

        // 计算百分比、角度、中心百分比添加到列表
        for (SeriesPoint point : mSeries.getActualPoints()) {
            // Example: values 1, 1 and 2 give percentages 0.25, 0.25 and 0.5, and widths of 90, 90
            // and 180 degrees.
            Float percent = new Float(point.firstValue()
                    / total.floatValue());
            Float degree = new Float(percent.floatValue() * 360);
            mPercents.add(percent);
            mDegrees.add(degree);
            // Each later centre is the previous centre plus half the previous width plus half this
            // one, wrapped once. With the widths above and a Bottom pointer: 90, then 90 + 45 + 45
            // = 180, then 180 + 90 + 45 = 315.
            if (mPercents.size() > 1) {
                Float centerDegree = new Float(mCenterDegrees.get(mCenterDegrees
                        .size() - 1).floatValue()
                        + (degree.floatValue() / 2)
                        + (mDegrees.get(mPercents.size() - 2)).floatValue() / 2);
                if (centerDegree.floatValue() >= 360.0f) {
                    centerDegree = centerDegree.floatValue() - 360.0f;
                }

                mCenterDegrees.add(centerDegree);
            }
            Paint mPaint = new Paint();

            // The colour comes from the series view by sector index. The radial gradient runs from
            // that colour to itself, so the fill is flat.
            DrawColor mDColor = mSeries.getSeriesView().getPointColor(
                    this.mPercents.size() - 1);
            mSeries.getSeriesView().getPointColor2(
                    this.mPercents.size() - 1);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setShader(new RadialGradient(mCenterPoint.x, mCenterPoint.y,
                    mInnerRadius, mDColor.getRGB(), mDColor.getRGB(),
                    Shader.TileMode.CLAMP));
            mPaint.setStrokeWidth(5);
            mArcPaints[this.mPercents.size() - 1] = mPaint;
            colors[this.mPercents.size() - 1] = mDColor.getRGB();

        }

        // Despite its name this walks sector boundaries. It starts at the leading edge of sector 0
        // (90 - 45 = 45 in the example) and adds each width in turn, giving 45, 135 and 225.
        float lastCenterDegree = getInitIndicatorCenterDegree();

        // 初始化指示图标位置中心角度
        if (mDegrees != null && mDegrees.size() != 0) {
            lastCenterDegree = lastCenterDegree - mDegrees.get(0).floatValue() / 2;
        } else {
            // With no points nothing more is built. onDraw and the tap code read mDegrees.get(0),
            // so at least one point is required.
            return;
        }

        for (int degreeIndex = 0; degreeIndex < mDegrees.size(); degreeIndex++) {
            // Point on the inner circle at that angle, relative to the centre, so that drawArcLine
            // can add mCenterPoint.
            float f1 = (float) (mInnerRadius
                    * Math.cos(lastCenterDegree * 3.141592653589793 / 180));
            float f2 = (float) (mInnerRadius
                    * Math.sin(lastCenterDegree * 3.141592653589793 / 180));
            lastCenterDegree = lastCenterDegree + mDegrees.get(degreeIndex).floatValue();
            PointF poinf = new PointF(f1, f2);
            this.mArcLinePoints.add(poinf);
        }

    }

    /**
     * A null direction keeps the Bottom default. The radius is the outer size; the pointer's strip
     * is taken out of it later.
     */
    public AnimationPieView(Context context, float r, DrawOptions.PointerLocation indicatorDirection) {
        this(context);

        if (indicatorDirection != null) {
            this.mIndicatorDirection = indicatorDirection;
        }

        setRadius(r);
    }

    public AnimationPieView(Context context, float r) {
        this(context);
        setRadius(r);
    }

    /**
     * 创建indicator图标
     */
    private void initIndicatorBitmap() {
        // The image is scaled by mIndicatorBitmapScaling and turned so it points into the pie: 0
        // degrees for Bottom, 90 for Left, 180 for Top, -90 for Right.
        InputStream indicatorStream = ChartView.class
                .getResourceAsStream(String.format("resources/%s.png", //$NON-NLS-1$
                        "pie_pointer")); //$NON-NLS-1$
        Bitmap bitmap = new BitmapDrawable(getResources(), indicatorStream).getBitmap();

        switch (mIndicatorDirection) {
        case Bottom:
            mIndicatorBitmap = gerZoomRotateBitmap(bitmap,
                    mIndicatorBitmapScaling, mIndicatorBitmapScaling, 0);
            break;

        case Left:
            mIndicatorBitmap = gerZoomRotateBitmap(bitmap,
                    mIndicatorBitmapScaling, mIndicatorBitmapScaling, 90);
            break;

        case Top:
            mIndicatorBitmap = gerZoomRotateBitmap(bitmap,
                    mIndicatorBitmapScaling, mIndicatorBitmapScaling, 180);
            break;

        case Right:
            mIndicatorBitmap = gerZoomRotateBitmap(bitmap,
                    mIndicatorBitmapScaling, mIndicatorBitmapScaling, -90);
            break;
        default:
            break;
        }

        // A mutable ARGB_8888 copy is needed because setPixel throws on an immutable bitmap. Each
        // pixel exactly equal to opaque magenta becomes fully transparent, a colour-key mask;
        // pixels that filtering only made close to magenta stay as they are.
        mIndicatorBitmap = mIndicatorBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = mIndicatorBitmap.getWidth();
        int height = mIndicatorBitmap.getHeight();
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                if (mIndicatorBitmap.getPixel(w, h) == Color.MAGENTA) {
                    mIndicatorBitmap.setPixel(w, h, Color.argb(0, 0xff, 0, 0xff));
                }
            }
        }

    }

    /**
     * 根据指示图标的位置，初始化绘图画布。
     */
    private void initPieParams() {
        // 原点坐标
        mCircleCenterX = mCenterPoint.x;
        // Must run after offsetDrawrect, which sets mCenterPoint and mInnerRadius for every
        // gradient here.
        mCircleCenterY = mCenterPoint.y;
        // 百分比，角度，每项百分比
        mPercents = new ArrayList<Float>();
        // Created empty here and filled by initArcLine, which must run after this.
        mDegrees = new ArrayList<Float>();
        mCenterDegrees = new ArrayList<Float>();
        mArcLinePoints = new ArrayList<PointF>();

        // Fixed palette of ten gradient and flat paints. The sector fills in onDraw come from
        // mArcPaints, built in initArcLine.
        mPaints = new Paint[10];
        /* 红 */
        mPaints[0] = new Paint();
        mPaints[0].setAntiAlias(true);
        mPaints[0].setStyle(Paint.Style.FILL);
        mPaints[0].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
                mInnerRadius, 0xFFFF0000,
                0xFFFF88F8, Shader.TileMode.MIRROR));
        mPaints[0].setStrokeWidth(5);

        mPaints[1] = new Paint(mPaints[0]);
        mPaints[1].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
                mInnerRadius, 0xFF888800,
                0xFF88FF88, Shader.TileMode.MIRROR));

        mPaints[2] = new Paint(mPaints[0]);
        mPaints[2].setStrokeWidth(4);
        mPaints[2].setColor(0xFFFFFFFF);

        mPaints[3] = new Paint(mPaints[2]);
        mPaints[3].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
                mInnerRadius, 0xFF888888,
                0xFFFFFF88, Shader.TileMode.MIRROR));

        /* 蓝 */
        mPaints[4] = new Paint();
        mPaints[4].setAntiAlias(true);
        mPaints[4].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
                mInnerRadius, 0xFF000066,
                0xFF0000FF, Shader.TileMode.MIRROR));

        mPaints[5] = new Paint();
        mPaints[5].setAntiAlias(true);
        mPaints[5]
                .setShader(new RadialGradient(mCircleCenterX,
                        mCircleCenterY, mInnerRadius, 0xFF444444,
                        0xFFCCCCCC,
                        Shader.TileMode.MIRROR));

        mPaints[6] = new Paint();
        mPaints[6].setAntiAlias(true);
        mPaints[6]
                .setShader(new RadialGradient(mCircleCenterX,
                        mCircleCenterY, mInnerRadius, 0xFF888888,
                        0xFF44FF44,
                        Shader.TileMode.MIRROR));

        mPaints[7] = new Paint();
        mPaints[7].setAntiAlias(true);
        mPaints[7].setColor(0xFFFF00FF);
        mPaints[8] = new Paint();
        mPaints[8].setAntiAlias(true);
        mPaints[8].setColor(0xFFFFFF00);
        mPaints[9] = new Paint();
        mPaints[9].setAntiAlias(true);
        mPaints[9].setColor(0xFF00FFFF);

        textPaint = new Paint();
        textPaint.setColor(0xff444444);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CommonUtils.getPx2dp(20));

        textPercentsPaint = new Paint();
        textPercentsPaint.setAntiAlias(true);
        textPercentsPaint.setColor(0xFFFFFFFF);
        textPercentsPaint.setTextSize(CommonUtils.getPx2dp(12));
        textPercentsPaint.setStrokeWidth(8);
        textPercentsPaint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);

        this.centerPaint = new Paint();
        this.centerPaint.setAntiAlias(true);
        this.centerPaint.setStyle(Paint.Style.FILL);
        this.centerPaint.setColor(0xFF444444);
        // Alpha 0 on this paint, on circlePaint copied from it, and on arcLinePaint means shapes
        // drawn with them show nothing. The boundary lines in onDraw use arcLinePaint.
        this.centerPaint.setAlpha(0);

        this.circlePaint = new Paint(this.centerPaint);
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(5);
        this.circlePaint.setColor(0xFFFFFFFF);
        this.circlePaint.setAlpha(0);

        this.arcLinePaint = new Paint();
        this.arcLinePaint.setAntiAlias(true);
        this.arcLinePaint.setStyle(Paint.Style.STROKE);
        this.arcLinePaint.setStrokeWidth(1);
        this.arcLinePaint.setColor(0xFFFFFFFF);
        this.arcLinePaint.setAlpha(0);

        this.mLastPoint = new PointF(150.0F, 150.0F);

        // Rebuilt from the copied coordinates, so it still equals the centre offsetDrawrect
        // computed.
        this.mCenterPoint = new PointF(mCircleCenterX, mCircleCenterY);

        // This GestureDetector constructor binds to the current thread's Looper. It is built from
        // onDraw, on the UI thread.
        this.mGestureDetector = new GestureDetector(this);
    }

    /**
     * 根据指示图标的位置偏移饼图位置。<br>
     * 提示：实现了不同指示排序下，饼图和指示图标层叠布局。
     */
    private void offsetDrawrect() {
        // Shrinks the diameter by 3/5 of the pointer's depth and places the pie so the pointer
        // fits beside it. Example, Bottom with radius 150 and a 50-pixel-high pointer: 50*3/5 = 30
        // in int arithmetic, the diameter becomes 270 and the radius 135, and left = 30/2 = 15
        // keeps the pie centred across the original 300 pixels.
        switch (mIndicatorDirection) {
        case Bottom:
            mPieViewRadius = (mPieViewRadius * 2 - mIndicatorBitmap.getHeight() * 3 / 5) / 2;
            mPieViewRect.top = 0.0f;
            mPieViewRect.left = mIndicatorBitmap.getHeight() * 3 / 5 / 2;
            mPieViewRect.bottom = mPieViewRect.top + mPieViewRadius * 2;
            mPieViewRect.right = mPieViewRect.left + mPieViewRadius * 2;
            break;

        // Left and Right use the width because the rotated pointer lies sideways. Left moves the
        // pie right by the reserved strip, while Right leaves it at the origin.
        case Left:
            mPieViewRadius = (mPieViewRadius * 2 - mIndicatorBitmap.getWidth() * 3 / 5) / 2;
            mPieViewRect.left = mIndicatorBitmap.getWidth() * 3 / 5;
            mPieViewRect.top = 0.0f;
            mPieViewRect.bottom = mPieViewRect.top + mPieViewRadius * 2;
            mPieViewRect.right = mPieViewRect.left + mPieViewRadius * 2;
            break;

        case Top:
            mPieViewRadius = (mPieViewRadius * 2 - mIndicatorBitmap.getHeight() * 3 / 5) / 2;
            mPieViewRect.left = 0.0f;
            mPieViewRect.top = mIndicatorBitmap.getHeight() * 3 / 5;
            mPieViewRect.bottom = mPieViewRect.top + mPieViewRadius * 2;
            mPieViewRect.right = mPieViewRect.left + mPieViewRadius * 2;
            break;

        case Right:
            mPieViewRadius = (mPieViewRadius * 2 - mIndicatorBitmap.getWidth() * 3 / 5) / 2;
            mPieViewRect.left = 0.0f;
            mPieViewRect.top = 0.0f;
            mPieViewRect.right = mPieViewRect.left + mPieViewRadius * 2;
            mPieViewRect.bottom = mPieViewRect.top + mPieViewRadius * 2;
            break;

        default:
            break;
        }

        // With radius 135 the inner radius is about 127.8, leaving a gap of about 7.2 pixels
        // between the two circles.
        this.mInnerRadius = (this.mPieViewRadius * 0.94666666F);

        // 计算出mBigOval绘图内部所需的矩形。
        float interval = mPieViewRadius - mInnerRadius;
        // Starting from the top-left inset and sizing by the inner diameter insets the square by
        // the gap on every side.
        this.mBigOval = new RectF(mPieViewRect);
        this.mBigOval.left = mPieViewRect.left + interval;
        this.mBigOval.top = mPieViewRect.top + interval;
        this.mBigOval.right = mBigOval.left + this.mInnerRadius * 2;
        this.mBigOval.bottom = mBigOval.top + this.mInnerRadius * 2;

        // 修改圆形的中心位置在mBigOval的中心位置上，与sector动画起始位置是一值的。
        this.mCenterPoint = new PointF(mBigOval.left
                / 2 + mBigOval.right / 2, mBigOval.top
                / 2 + mBigOval.bottom / 2);

    }

    /**
     * arcLinePoint is an offset, not a position; the line runs from the centre to the centre plus
     * that offset.
     */
    private void drawArcLine(Canvas canvas, PointF centerPoint,
            PointF arcLinePoint, Paint vPaint) {
        canvas.drawLine(centerPoint.x, centerPoint.y,
                centerPoint.x + arcLinePoint.x, centerPoint.y + arcLinePoint.y,
                vPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画布清空
        canvas.drawColor(Color.TRANSPARENT);

        // The order matters. The pointer bitmap's size feeds offsetDrawrect, which sets the
        // rectangles, radius and centre that the next three steps read.
        if (mIsInit) {

            /* 初始化图片 */
            initIndicatorBitmap();

            /* 偏移绘图矩形区域，使指示图标不影响饼图。 */
            offsetDrawrect();

            initIndicatorRect();
            initPieParams();
            initArcLine();

            mIsInit = false;

            // The offset is applied once, after all geometry exists, and only to these two
            // rectangles. mBigOval, mCenterPoint and the boundary points keep unshifted
            // coordinates, and a later setOffset moves nothing.
            this.mPieViewRect.offset(mOffset.x, mOffset.y);
            this.mIndicatorRect.offset(mOffset.x, mOffset.y);
        }

        canvas.save();
        // 扇形起始角度，加入角度偏移量，默认为底部90度。
        float degree = getInitIndicatorCenterDegree() - ((Float) this.mDegrees.get(0)).floatValue() / 2;
        for (int i = 0; i < this.mPercents.size(); i++) {
            canvas.drawArc(this.mBigOval, degree,
                    ((Float) this.mDegrees.get(i)).floatValue(),
                    true, this.mArcPaints[i]);

            degree += ((Float) this.mDegrees.get(i)).floatValue();
        }

        for (int i = 0; i < this.mArcLinePoints.size(); i++) {
            PointF vPoint = (PointF) this.mArcLinePoints.get(i);
            drawArcLine(canvas, this.mCenterPoint, vPoint, this.arcLinePaint);
        }

        canvas.restore();

        // Labels restart from the same leading edge but add mLastDegree, which places the text
        // where each sector sits after rotation.
        degree = getInitIndicatorCenterDegree() - mDegrees.get(0).floatValue() / 2;
        if (!mIsAnimating) {
            CommonUtils.getPx2dp(15);
            // count staggers the labels of consecutive narrow sectors (25 degrees or less) by one
            // text height each; a wider sector resets it to 0.
            int count = 0;
            for (int i = 0; i < this.mPercents.size(); i++) {
                String text = mSeries.getLabel().getSeriesPointLable(
                        mSeries.getActualPoints().get(i));
                float angle = degree + mLastDegree;
                Rect bounds = new Rect();
                textPercentsPaint.getTextBounds(text, 0, text.length(), bounds);
                int m_iFontHeight = CommonUtils
                        .getPx2dp(bounds.height());
                if (angle >= 360) {
                    angle = angle - 360;
                }
                if (angle < 0) {
                    angle = angle + 360;
                }
                // The placement depends on where the sector's rotated start lies. When the whole
                // sector is below the horizontal, so start and end are both under 180, the text
                // sits 2/3 of the way through. Example 90/90/180 at rotation 0: sector 0 spans 45
                // to 135, so its label sits at 45 + 60 = 105 degrees.
                if (angle < 180
                        && mDegrees.get(i).floatValue() + angle < 180) {
                    if (!(mDegrees.get(i).floatValue() > 25)) {
                        // Narrow sector: 0.6 of the radius minus count text heights, so successive
                        // narrow labels step inwards.
                        float text_x = (float) (mPieViewRect.left
                                + mPieViewRadius + (mPieViewRadius - count
                                * m_iFontHeight) * 0.6
                                * Math.cos((mDegrees.get(i).floatValue() * 2f
                                        / 3 + degree + mLastDegree)
                                        * 3.141592653589793 / 180));
                        float text_y = (float) (mPieViewRect.top
                                + mPieViewRadius + (mPieViewRadius - count
                                * m_iFontHeight) * 0.6
                                * Math.sin((mDegrees.get(i).floatValue() * 2f
                                        / 3 + degree + mLastDegree)
                                        * 3.141592653589793 / 180));
                        count++;
                        float angle_tmp = mDegrees.get(i).floatValue() * 2f / 3
                                + degree + mLastDegree;
                        if (angle_tmp > 180) {
                            angle_tmp = angle_tmp - 180;

                        }
                        if (angle_tmp > 180) {
                            angle_tmp = angle_tmp - 180;

                        }
                        int showdirect;

                        if (angle_tmp > 90) {
                            showdirect = 1;
                        }
                        else if (angle_tmp == 90) {
                            showdirect = 0;
                        }
                        else {
                            showdirect = -1;
                        }

                        canvas.drawText(text, text_x, text_y,
                                this.textPercentsPaint);
                    }
                    else {
                        // Wide sector: 0.6 of the radius. If no more than a quarter of the text
                        // length remains between x and the view's width, x is moved to the width
                        // minus 1/16 of the text length.
                        float text_x = (float) (mPieViewRect.left
                                + mPieViewRadius + (mPieViewRadius) * 0.6
                                * Math.cos((mDegrees.get(i).floatValue() * 2f
                                        / 3 + degree + mLastDegree)
                                        * 3.141592653589793 / 180));
                        float text_y = (float) (mPieViewRect.top
                                + mPieViewRadius + (mPieViewRadius) * 0.6
                                * Math.sin((mDegrees.get(i).floatValue() * 2f
                                        / 3 + degree + mLastDegree)
                                        * 3.141592653589793 / 180));
                        float text_lenth = this.textPercentsPaint.measureText(text);
                        if (!(this.getRight() - this.getLeft()
                                - text_x > text_lenth / 4)) {
                            text_x = this.getRight() - this.getLeft() - text_lenth
                                    / 16;
                        }
                        count = 0;
                        canvas.drawText(text, text_x, text_y,
                                this.textPercentsPaint);
                    }
                }
                else if (angle < 180
                        && mDegrees.get(i).floatValue() + angle > 180) {
                    // Sector that starts below the horizontal and runs past 180: the text sits at
                    // its midpoint. In the example sector 1 starts at 135, so its label sits at
                    // 135 + 45 = 180.
                    if (!(mDegrees.get(i).floatValue() > 25)) {
                        // For a narrow sector here, the x radius grows by count text heights while
                        // the y radius shrinks by the same amount.
                        float text_x = (float) (mPieViewRect.left
                                + mPieViewRadius + (mPieViewRadius + count
                                * m_iFontHeight) * 0.6
                                * Math.cos((mDegrees.get(i).floatValue() / 2f
                                        + angle)
                                        * 3.141592653589793 / 180));
                        float text_y = (float) (mPieViewRect.top
                                + mPieViewRadius + (mPieViewRadius - count
                                * m_iFontHeight) * 0.6
                                * Math.sin((mDegrees.get(i).floatValue() / 2f
                                        + angle)
                                        * 3.141592653589793 / 180));
                        count++;
                        float angle_tmp = mDegrees.get(i).floatValue() / 2f
                                + angle;
                        if (angle_tmp > 180) {
                            angle_tmp = angle_tmp - 180;

                        }
                        if (angle_tmp > 180) {
                            angle_tmp = angle_tmp - 180;

                        }
                        int showdirect;

                        if (angle_tmp > 90) {
                            showdirect = 1;
                        }
                        else if (angle_tmp == 90) {
                            showdirect = 0;
                        }
                        else {
                            showdirect = -1;
                        }
                        canvas.drawText(text, text_x, text_y,
                                this.textPercentsPaint);
                    }
                    else {
                        float text_x = (float) (mPieViewRect.left
                                + mPieViewRadius + (mPieViewRadius) * 0.6
                                * Math.cos((mDegrees.get(i).floatValue() / 2f
                                        + angle)
                                        * 3.141592653589793 / 180));
                        float text_y = (float) (mPieViewRect.top
                                + mPieViewRadius + (mPieViewRadius) * 0.6
                                * Math.sin((mDegrees.get(i).floatValue() / 2f
                                        + angle)
                                        * 3.141592653589793 / 180));

                        count = 0;
                        canvas.drawText(text, text_x, text_y,
                                this.textPercentsPaint);
                    }
                }
                else {

                    // Sector starting at 180 or more: the text sits 1/3 of the way through, and
                    // narrow labels step outwards by count text heights. Sector 2 of the example
                    // starts at 225, so its label sits at 225 + 60 = 285.
                    if (!(mDegrees.get(i).floatValue() > 25)) {
                        float text_x = (float) (mPieViewRect.left
                                + mPieViewRadius + (mPieViewRadius + count
                                * m_iFontHeight)
                                * 3
                                / 5
                                * Math.cos((mDegrees.get(i).floatValue() / 3f
                                        + degree + mLastDegree)
                                        * 3.141592653589793 / 180));
                        float text_y = (float) (mPieViewRect.top
                                + mPieViewRadius + (mPieViewRadius + count
                                * m_iFontHeight)
                                * 3
                                / 5
                                * Math.sin((mDegrees.get(i).floatValue() / 3f
                                        + degree + mLastDegree)
                                        * 3.141592653589793 / 180));
                        count++;
                        float angle_tmp = mDegrees.get(i).floatValue() / 3f
                                + degree + mLastDegree;
                        if (angle_tmp > 180) {
                            angle_tmp = angle_tmp - 180;

                        }
                        if (angle_tmp > 180) {
                            angle_tmp = angle_tmp - 180;
                        }
                        int showdirect;

                        if (angle_tmp > 90) {
                            showdirect = 1;
                        }
                        else if (angle_tmp == 90) {
                            showdirect = 0;
                        }
                        else {
                            showdirect = -1;
                        }

                        canvas.drawText(text, text_x, text_y,
                                this.textPercentsPaint);
                    }
                    else {
                        float text_x = (float) (mPieViewRect.left
                                + mPieViewRadius + ((mPieViewRadius) * 3 / 5)
                                * Math.cos((mDegrees.get(i).floatValue() / 3f
                                        + degree + mLastDegree)
                                        * 3.141592653589793 / 180));
                        float text_y = (float) (mPieViewRect.top
                                + mPieViewRadius + (mPieViewRadius) * 3 / 5
                                * Math.sin((mDegrees.get(i).floatValue() / 3f
                                        + degree + mLastDegree)
                                        * 3.141592653589793 / 180));
                        float text_lenth = this.textPercentsPaint.measureText(text);
                        if (!(this.getRight() - this.getLeft()
                                - text_x > text_lenth / 4)) {
                            text_x = this.getRight() - this.getLeft() - text_lenth
                                    / 16;
                        }
                        count = 0;
                        canvas.drawText(text, text_x, text_y,
                                this.textPercentsPaint);
                    }

                }

                // Moves to the next sector's start; angle is recomputed from it on the next pass.
                degree += mDegrees.get(i).floatValue();

            }
        }

        mPieFrameDrawable.setBounds(
                (int) this.mPieViewRect.left,
                (int) this.mPieViewRect.top,
                (int) this.mPieViewRect.right,
                (int) this.mPieViewRect.bottom);
        mPieMaskDrawable.setBounds(
                (int) this.mPieViewRect.left - 5,
                (int) this.mPieViewRect.top - 5,
                (int) this.mPieViewRect.right + 5,
                (int) this.mPieViewRect.bottom + 5);
        /* 画出mIndicatorBitmap位图 */
        canvas.drawBitmap(this.mIndicatorBitmap,
                this.mIndicatorRect.left,
                this.mIndicatorRect.top, null);

        super.onDraw(canvas);
    }

    /**
     * 获取缩放和旋转后的图象
     * 
     * @param bitmap
     * @param sx
     * @param sy
     * @param rotateDegree
     * @return 生成新的bitmap
     */
    private Bitmap gerZoomRotateBitmap(Bitmap bitmap, float sx, float sy,
            int rotateDegree) {
        // Scales, then rotates about the origin. createBitmap sizes the result to the transformed
        // bounds with filtering on. Example: a 100x60 image at 0.5 turned 90 degrees comes out
        // 30x50.
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy); // 图片扩大到输入像素后的倍数
        matrix.postRotate(rotateDegree); // 旋转图片
        // 得到缩放和旋转后的新的图像
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
                bmpHeight, matrix, true);
        return resultBitmap;
    }

    /**
     * Returns the canvas angle of p2 around p1 in [0, 360). Each diagonal quadrant takes atan of
     * the ratio that stays within 0 to 90 and adds the quadrant's base. From (0,0): (1,1) gives
     * 45, (-1,1) gives 45 + 90 = 135, (-1,-1) gives 225 and (1,-1) gives 315.
     */
    public float getDegree(PointF p1, PointF p2) {
        if ((p2.x > p1.x) && (p2.y >= p1.y)) {
            float degree = (float) Math.atan(Math.abs(p2.y - p1.y)
                    / Math.abs(p2.x - p1.x));
            return degree / (float) Math.PI * 180.0F;
        }
        if ((p2.x < p1.x) && (p2.y > p1.y)) {
            float degree = (float) Math.atan(Math.abs(p2.x - p1.x)
                    / Math.abs(p2.y - p1.y));
            return degree / (float) Math.PI * 180.0F + 90.0F;
        }
        if ((p2.x < p1.x) && (p2.y < p1.y)) {
            float degree = (float) Math.atan(Math.abs(p2.y - p1.y)
                    / Math.abs(p2.x - p1.x));
            return degree / (float) Math.PI * 180.0F + 180.0F;
        }
        if ((p2.x > p1.x) && (p2.y < p1.y)) {
            float degree = (float) Math.atan(Math.abs(p2.x - p1.x)
                    / Math.abs(p2.y - p1.y));
            return degree / (float) Math.PI * 180.0F + 270.0F;
        }
        // Points straight down, left or up from p1. A point straight right has already returned 0
        // through the first branch, whose y test allows equality.
        if ((p2.x == p1.x) && (p2.y > p1.y)) {
            return 90.0F;
        }
        if ((p2.x > p1.x) && (p2.y == p1.y)) {
            return 0.0F;
        }
        if ((p2.x < p1.x) && (p2.y == p1.y)) {
            return 180.0F;
        }
        if ((p2.x == p1.x) && (p2.y < p1.y)) {
            return 270.0F;
        }
        // Only identical points reach here; they are logged and treated as angle 0.
        Log.e("error", "getDegree");
        return 0.0F;
    }

    /**
     * Touches go to the gesture detector built with the paints, so a tap turns the pie to the
     * tapped sector. All events are taken, since onDown alone would not claim the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Flings and scrolls are ignored; only a completed tap turns the pie.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    /**
     * Folds a finite angle into [0, 360) in steps of 360, recursing until it is in range: 725
     * gives 365 and then 5, and -30 gives 330. NaN fails every comparison and comes back
     * unchanged.
     */
    public float rectifyDegree(float degree) {
        float a = degree;
        if (a >= 360.0F) {
            a -= 360.0F;
        }
        else if (a < 0.0F) {
            a += 360.0F;
        }

        if ((a < 0.0F) || (a >= 360.0F)) {
            return rectifyDegree(a);
        }
        return a;
    }

    /**
     * Drives the settle sequence by the identity of the finished animation: the end of the move
     * starts startSwing, then each swing step creates the next. Around the target T held in
     * mLastDegree, with swing S, the steps go to T + 3S/4, then T - 2S/4, T + S/4 and finally T.
     * Example with T = 90 from 70 (S = 20): 105, 80, 95, 90.
     */
    public void onAnimationEnd(Animation arg0) {
        if ((arg0 == mMoveAnimation)
                || (arg0 == mTouchSectorAnimation)) {
            startSwing();
        }
        else if (arg0 == this.m1stRotate) {
            this.m2ndRotate = new RotateAnimation(mLastDegree
                    + mDegreeToSwing * 3.0F / 4, mLastDegree -
                    mDegreeToSwing * 2.0F / 4, this.mCenterPoint.x,
                    this.mCenterPoint.y);
            this.m2ndRotate.setDuration(ROTATE_DURATION);
            this.m2ndRotate.setFillAfter(true);
            this.m2ndRotate.setAnimationListener(this);
            startAnimation(this.m2ndRotate);
        }
        else if (arg0 == this.m2ndRotate) {
            this.m3rdRotate = new RotateAnimation(mLastDegree -
                    mDegreeToSwing * 2.0F / 4, mLastDegree + mDegreeToSwing /
                    4, this.mCenterPoint.x, this.mCenterPoint.y);
            this.m3rdRotate.setDuration(ROTATE_DURATION);
            this.m3rdRotate.setAnimationListener(this);
            this.m3rdRotate.setFillAfter(true);
            startAnimation(this.m3rdRotate);
        }
        else if (arg0 == this.m3rdRotate) {
            this.m4thRotate = new RotateAnimation(mLastDegree + mDegreeToSwing /
                    4, mLastDegree, this.mCenterPoint.x, this.mCenterPoint.y);
            this.m4thRotate.setDuration(ROTATE_DURATION);
            this.m4thRotate.setFillAfter(true);
            this.m4thRotate.setAnimationListener(this);
            startAnimation(this.m4thRotate);
        }
        else if (arg0 == this.m4thRotate) {
            // Only after the last step is the pie at rest: labels return, and mLocateSectorIndex
            // is derived from the final rotation.
            mIsAnimating = false;
            resetCurrentLocationSectorIndex();
        }
    }

    public void onAnimationRepeat(Animation animation) {
        Log.d("onAnimationRepeat", "robin");
    }

    public void onAnimationStart(Animation animation) {
        // Only the move animation starts the timer; swing steps do not, so no beeps play while the
        // pie settles.
        if (animation == mMoveAnimation) {
            Log.i("------------------onAnimationStart,mTouchSectorAnimation=" + mMoveAnimation);
            timer = new Timer();
            MyTimerTask timerTask = new MyTimerTask((RotateAnimation) animation);
            timer.schedule(timerTask, 0, // First execution delay
                    BEEP_INTERVAL); // The Interval
        }
    }

    /**
     * Runs on the Timer's own background thread, not the UI thread, and reads view fields that
     * taps on the UI thread replace. Its clock starts when the move reports its start.
     */
    class MyTimerTask extends TimerTask {
        float mStartTime;
        float mDuraionTime;
        RotateAnimation mAnimation;

        public MyTimerTask(RotateAnimation animation) {
            this.mAnimation = animation;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            mDuraionTime = this.mAnimation.getDuration();
        }

        @Override
        public void run() {
            onAnimationPlayBeep();

        }

        public void onAnimationPlayBeep() {
            // Progress comes from this task's own clock: 400 ms into a 787 ms move gives t of
            // about 0.51. Past 1 the task cancels the shared timer and clears the field.
            float t = (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / mDuraionTime;
            if (t > 1) {
                timer.cancel();
                timer = null;
                return;
            }
            // Uses the move's own DecelerateInterpolator, so the tracked angle follows the same
            // easing as the drawn rotation.
            float interpolatedTime = mAnimation.getInterpolator().getInterpolation(t);
            // The direction comes from the flag set in onLocationSectorAnimation. Clockwise adds
            // the covered angle to the start angle; otherwise it is subtracted. The magnitude is
            // the change of rest angle in the rotation direction, folded into [0, 360).
            if (mAnimation.isIsClockwise()) {
                onPlayBeep(
                        mStartAnimationDegree + interpolatedTime * rectifyDegree(mLastDegree - mStartAnimationDegree)
                );
            }
            else {
                onPlayBeep(
                        mStartAnimationDegree - interpolatedTime * rectifyDegree(mStartAnimationDegree - mLastDegree)
                );
            }
        }

        /**
         * Linear membership test on the path list; each Integer is unboxed for the comparison.
         */
        private boolean inIndexList(int sectorIndex) {
            boolean ret = false;
            for (int i = 0; i < mRotateLocationIndexList.size(); i++) {
                if (sectorIndex == mRotateLocationIndexList.get(i)) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }

        /**
         * Walks the sectors from sector 0, shifted by offset degrees of rotation, looking for the
         * sector on the path whose span holds the pointer angle.
         */
        public void onPlayBeep(float offset) {
            float initIndicatorCenterDegree = getInitIndicatorCenterDegree();

            // Leading edge of sector 0 after the given rotation. Each step wraps only values at or
            // above 360.
            float startDegree = getInitIndicatorCenterDegree()
                    - mDegrees.get(0) / 2f + offset;

            float endDegree;
            for (int i = 0; i < mDegrees.size(); i++) {

                if (startDegree >= 360) {
                    startDegree -= 360;
                }

                endDegree = startDegree + mDegrees.get(i);

                if (endDegree >= 360) {
                    endDegree -= 360;
                }

                // A span matches when it holds the pointer angle, start exclusive and end
                // inclusive. A span that crosses 360 has its end below its start and is matched by
                // the second clause. Sectors not on the path list are passed over.
                if (inIndexList(i)
                        && (
                                (
                                        initIndicatorCenterDegree > startDegree
                                        && initIndicatorCenterDegree <= endDegree
                                )
                                || (
                                        endDegree < startDegree
                                        && (
                                                initIndicatorCenterDegree <= endDegree
                                                || initIndicatorCenterDegree >= startDegree
                                        )
                                )
                        )
                        ) {

                    // the indicator has entered a new sector: beep and notify the host
                    if (mLocateSectorIndex != i) {
                        // The index is updated first, so later ticks inside the same sector report
                        // nothing. Because this runs on the timer thread, the host callback
                        // arrives off the UI thread.
                        mLocateSectorIndex = i;
                        Log.i("mLocateSectorIndex=" + mLocateSectorIndex);
                        play(1);

                        mSeries.getChart().getHostView().didSeriesPointHited(mSeries.getActualPoints().get(i));
                    }

                    break;

                }

                startDegree = endDegree;
            }

        }
    }

    /**
     * Picks the sector whose rotated span covers the pointer angle and sets mLastDegree so that
     * sector's centre lands on the pointer. The rotation is c0 - ci when the sector's base centre
     * is at or before the pointer's, otherwise 360 - (ci - c0). Example with centres 90, 180, 315:
     * sector 1 needs 270, and 180 + 270 = 450, which is 90.
     */
    private void startSwing() {
        float mDegree = 0.0F;
        /* 记录离饼图底部百分比图片点中心角度的值 */
        float mCenterDegree = mCenterDegrees.get(0);

        // degree and mDegree are sector i's rotated start and end, each folded into [0, 360).
        // Sector i is accepted when the pointer angle lies within one width below the end and less
        // than one width past the start.
        for (int i = 0; i < this.mCenterDegrees.size(); i++) {
            float degree = rectifyDegree(mCenterDegrees.get(i) + mLastDegree
                    - mDegrees.get(i) / 2);
            mDegree = rectifyDegree(mCenterDegrees.get(i) + mLastDegree
                    + mDegrees.get(i) / 2);

            if ((mDegree - mCenterDegree <= mDegrees.get(i))
                    && (mDegree > mCenterDegree)
                    && (mCenterDegree - degree < mDegrees.get(i))) {
                if (mCenterDegrees.get(i) <= mCenterDegree) {
                    // 是否大于180度
                    if (mLastDegree -
                            (mCenterDegrees.get(0) - mCenterDegrees.get(i)) > 180) {
                        // If the current rotation is more than half a turn past the target, the
                        // swing starts from mLastDegree - 360 so it takes the short way. Example:
                        // a rotation of 350 with target 0 gives S = 0 - (350 - 360) = 10, and a
                        // first step from -10 to 7.5.
                        mDegreeToSwing = mCenterDegrees.get(0)
                                - mCenterDegrees.get(i) - (mLastDegree - 360);
                        m1stRotate = new RotateAnimation(mLastDegree - 360,
                                mCenterDegrees.get(0) - mCenterDegrees.get(i)
                                        + mDegreeToSwing * 3.0F / 4, mCenterPoint.x,
                                mCenterPoint.y);
                    }
                    else {
                        mDegreeToSwing = mCenterDegrees.get(0)
                                - mCenterDegrees.get(i) - mLastDegree;
                        m1stRotate = new RotateAnimation(mLastDegree,
                                mCenterDegrees.get(0) - mCenterDegrees.get(i)
                                        + mDegreeToSwing * 3.0F / 4, mCenterPoint.x,
                                mCenterPoint.y);
                    }

                    m1stRotate.setDuration(ROTATE_DURATION);
                    m1stRotate.setFillAfter(true);
                    // mLastDegree moves to the target before the first step ends, because
                    // onAnimationEnd builds the later steps around it.
                    mLastDegree = mCenterDegrees.get(0) - mCenterDegrees.get(i);
                    m1stRotate.setAnimationListener(this);
                    startAnimation(m1stRotate);
                }
                else {
                    // The sector's base centre lies past the pointer's; this branch makes no
                    // short-way adjustment.
                    mDegreeToSwing = 360
                            - (mCenterDegrees.get(i)
                                    - mCenterDegrees.get(0)) - mLastDegree;
                    m1stRotate = new RotateAnimation(mLastDegree, 360
                            - (mCenterDegrees.get(i) - mCenterDegrees.get(0))
                            + mDegreeToSwing * 3 / 4, mCenterPoint.x, mCenterPoint.y);
                    m1stRotate.setDuration(ROTATE_DURATION);
                    m1stRotate.setFillAfter(true);
                    mLastDegree = (360 - (mCenterDegrees.get(i) - mCenterDegrees.get(0)));
                    m1stRotate.setAnimationListener(this);
                    startAnimation(m1stRotate);
                }
                // Only the first matching sector is used. If none matches, no swing starts and
                // mIsAnimating stays true.
                break;
            }

        }
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2,
            float arg3) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress");
    }

    /**
     * A completed tap starts the move; the other gestures only log.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp");
        onLocationSectorAnimation(e);
        return true;
    }

    public void onShowPress(MotionEvent e) {
        Log.d(TAG, "onShowPress");
    }

    /**
     * Turns the resting rotation back into the sector under the pointer, and zero rotation means
     * sector 0. Otherwise it walks from the last sector towards sector 1, adding widths to half of
     * sector 0's width until the rotation falls inside. Example 90/90/180 at rotation 270: 270 is
     * not under 45 + 180 = 225 but is under 225 + 90 = 315, giving index 1. If nothing matches,
     * the index is left unchanged.
     */
    private void resetCurrentLocationSectorIndex() {
        if (this.mLastDegree != 0.0f) {
            float endDegree = mDegrees.get(0).floatValue() / 2;
            for (int i = mDegrees.size() - 1; i > 0; i--) {
                if (this.mLastDegree < (endDegree + mDegrees.get(i).floatValue())) {
                    mLocateSectorIndex = i;
                    break;
                }
                else {
                    endDegree += mDegrees.get(i).floatValue();
                }
            }

        }
        else {
            mLocateSectorIndex = 0;
        }

        Log.i(TAG, "----reset mLocateSectorIndex=" + mLocateSectorIndex);
    }

    /**
     * Turns a tap into a move. The search assumes the sector at mLocateSectorIndex is centred on
     * the pointer, as it is at rest, and walks forward from it until a span holds the tap angle.
     */
    private void onLocationSectorAnimation(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        PointF ptrTouch = new PointF(x, y);
        float touchDegree = getDegree(mCenterPoint, ptrTouch);

        int movedCount = mDegrees.size();
        int toIndex = 0;

        /* 设置从哪里开始搜索目标列表项 */
        float startDegree = getInitIndicatorCenterDegree() - mDegrees.get(this.mLocateSectorIndex).floatValue() / 2;
        boolean found = false;
        float endDegree;
        float toDegree = 90;
        // i covers one full turn starting at the current sector; toIndex wraps i back into range.
        for (int i = this.mLocateSectorIndex; i < this.mLocateSectorIndex + movedCount; i++) {
            if (i >= mDegrees.size()) {
                toIndex = i - mDegrees.size();
            }
            else {
                toIndex = i;
            }

            if (startDegree >= 360) {
                startDegree -= 360;
            }

            endDegree = startDegree + mDegrees.get(toIndex).floatValue();
            if (endDegree >= 360) {
                endDegree -= 360;
            }

            if (
                    (touchDegree > startDegree && touchDegree <= endDegree)
                    || (
                            endDegree < startDegree
                            && (
                                    touchDegree <= endDegree
                                    || touchDegree >= startDegree
                            )
                    )
                    ) {
                found = true;
                // The target is that sector's current on-screen centre: its base centre plus the
                // resting rotation.
                toDegree = rectifyDegree(mCenterDegrees.get(toIndex) + mLastDegree);
                break;
            }

            startDegree = endDegree;

        }

        // no sector matched: fall back to the first sector at 90 degrees
        if (!found) {
            toIndex = 0;
        }

        // Nothing moves when the target centre already sits on the pointer. When no sector
        // matched, toDegree keeps its 90, which returns here for a Bottom pointer.
        if (toDegree == getInitIndicatorCenterDegree()) {
            return;
        }

        // A new move cancels any timer left from an earlier one before the path and start angle
        // are reset.
        mIsAnimating = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // mLastDegree is the current start degree, toDegree is the target degree

        toDegree += mDegrees.get(toIndex).floatValue() / 8;
        // The target, already pushed 1/8 of the sector's width past its centre, becomes the
        // clockwise distance from the pointer. Below 180 the pie turns back by that distance,
        // otherwise forward by 360 minus it, so each move is at most half a turn. Example: pointer
        // 90, centre 180, width 90 gives 180 + 11.25 - 90 = 101.25, so toRotateDegree =
        // mLastDegree - 101.25.
        toDegree = rectifyDegree(toDegree - getInitIndicatorCenterDegree());

        float toRotateDegree;
        boolean isClockwise = false;
        if (toDegree < 180) {
            toRotateDegree = mLastDegree - toDegree;
        }
        else {
            toRotateDegree = mLastDegree + (360 - toDegree);
            isClockwise = true;
        }

        // The path list is built before the animation starts, because the timer task reads it from
        // its first tick.
        createRotateLocationIndexList(mLocateSectorIndex, toIndex, isClockwise);

        // Start angle kept for the timer task, since mLastDegree is replaced just after the
        // animation starts.
        this.mStartAnimationDegree = mLastDegree;
        mMoveAnimation = new RotateAnimation(mLastDegree,
                toRotateDegree,
                mCenterPoint.x,
                mCenterPoint.y);
        mMoveAnimation.setInterpolator(new DecelerateInterpolator());

        // duration proportional to the rotation angle
        toDegree = toDegree > 180 ? 360 - toDegree : toDegree;
        // 2800 ms per full turn, scaled by the distance folded to at most 180: 101.25 degrees
        // gives 787.5, truncated to 787 ms.
        float duration = toDegree * 2800.0F / 360.0F;
        mMoveAnimation.setDuration((long) duration);

        mMoveAnimation.setFillAfter(true);
        mMoveAnimation.setAnimationListener(this);
        mMoveAnimation.setIsClockwise(isClockwise);
        startAnimation(mMoveAnimation);

        // The new rest angle is folded into [0, 360). The animation itself ends at the unfolded
        // value, which shows the same orientation.
        mLastDegree = rectifyDegree(toRotateDegree);

    }

    /**
     * 旋转起点或 终点区域均合法。
     * 
     * @param fromIndex
     * @param toIndex
     * @param isClockwise
     */
    private void createRotateLocationIndexList(int fromIndex, int toIndex, boolean isClockwise) {
        // Lists sector indices from fromIndex to toIndex inclusive, stepping up and wrapping to 0
        // when anticlockwise, or stepping down and wrapping to the last index when clockwise.
        // Example with four sectors, from 1 to 3: anticlockwise gives [1, 2, 3], clockwise gives
        // [1, 0, 3]. The loop ends only on reaching toIndex, and a fromIndex at or past the size
        // gives an empty list.
        mRotateLocationIndexList.clear();

        int totalCount = mDegrees.size();

        if (!isClockwise) {

            while (fromIndex < totalCount) {

                mRotateLocationIndexList.add(new Integer(fromIndex));

                if (fromIndex == toIndex) {
                    break;
                }

                fromIndex++;

                if (fromIndex == totalCount) {
                    fromIndex = 0;
                }

            }

        }
        else {

            while (fromIndex < totalCount) {

                mRotateLocationIndexList.add(new Integer(fromIndex));

                if (fromIndex == toIndex) {
                    break;
                }

                fromIndex--;
                if (fromIndex < 0) {
                    fromIndex = totalCount - 1;
                }

            }

        }

        Log.i("mRotateLocationIndexList=" + mRotateLocationIndexList);
    }

    /**
     * Same sector test as the timer task's onPlayBeep, but with no path filter. The first sector
     * whose span holds the pointer angle is reported if it differs from mLocateSectorIndex.
     */
    public void onPlayBeep(float offset) {
        float initIndicatorCenterDegree = getInitIndicatorCenterDegree();

        float startDegree = getInitIndicatorCenterDegree()
                - mDegrees.get(0) / 2f + offset;
        float endDegree;
        for (int i = 0; i < mDegrees.size(); i++) {

            if (startDegree >= 360) {
                startDegree -= 360;
            }

            endDegree = startDegree + mDegrees.get(i);

            if (endDegree >= 360) {
                endDegree -= 360;
            }

            if ((initIndicatorCenterDegree > startDegree && initIndicatorCenterDegree <= endDegree)
                    || (endDegree < startDegree &&
                            (initIndicatorCenterDegree <= endDegree || initIndicatorCenterDegree >= startDegree))) {
                // the indicator has entered a new sector: beep and notify the host
                if (mLocateSectorIndex != i) {
                    mLocateSectorIndex = i;
                    Log.d(TAG, String.format("==== mLocateSectorIndex: %d ====", mLocateSectorIndex));
                    play(1);

                    mSeries.getChart().getHostView().didSeriesPointHited(mSeries.getActualPoints().get(i));
                }

                break;

            }

            startDegree = endDegree;

        }
    }

    /* 声明一个SoundPool */
    private SoundPool mSoundPool;
    int streamVolume;
    /**声音池**/
    private HashMap<Integer, Integer> soundPoolMap;

    /**
     * Read as a classpath resource beside ChartView and copied under the same name into the app's
     * cache directory.
     */
    static final String PIE_BEEP = "pie_beep.wav";

    public void initSounds() {
        // 声音池
        mSoundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
        // Maps a caller's sound key to the SoundPool id. Key 1 is the only one filled, and every
        // play call in this class passes 1.
        soundPoolMap = new HashMap<Integer, Integer>();
        String path = String.format("resources/%s", PIE_BEEP);
        Log.d(TAG, "====================================");
        // getResource returns null for a missing resource, so this log call needs the wav to be
        // present.
        Log.d(TAG, ChartView.class.getResource(path).getPath());
        Log.d(TAG, "====================================");

        InputStream resInputStream = ChartView.class
                .getResourceAsStream(path);
        // SoundPool.load here takes a file path, so the classpath wav is first copied to a real
        // file.
        File outputFile = new File(String.format("%s/%s", getContext().getCacheDir(), PIE_BEEP));

        Log.d(TAG, "====================================");
        Log.d(TAG, outputFile.getPath());
        Log.d(TAG, "====================================");

        BufferedInputStream in = new BufferedInputStream(resInputStream);
        FileOutputStream fileOutputStream = null;
        try {
            // Copied only when the cache file does not exist yet; an existing file is reused as
            // is.
            if (!outputFile.exists()) {
                getContext().getCacheDir().mkdirs();
                fileOutputStream = new FileOutputStream(outputFile);
                int len;
                byte[] buf = new byte[1024];
                while ((len = in.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (resInputStream != null) {
                    resInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 缓存音效ID
        int soundId = mSoundPool.load(outputFile.getPath(), 1);
        // SoundPool loads asynchronously, so a beep requested before loading completes may not
        // sound.
        Log.d(TAG, String.format("==== soundId: %d ====", soundId));
        soundPoolMap.put(1, soundId);
    }

    /**
     * Volume is the music stream's current level over its maximum, for example 7 of 15, about
     * 0.47. It is used for both channels at priority 1, with no loop and normal rate. A key
     * missing from soundPoolMap yields null, which fails when unboxed.
     */
    public void play(int sound) {
        Log.d(TAG, String.format("==== playing sound : %d ====", sound));
        // 参数2,3 左右声道
        // 参数4 为优先级
        // 参数5 0时不循环，-1时无限循环，其他为循环次数
        // 参数6 回放速度：0.5-2 ，1为正常速度
        // 返回streamID，可以通过这个id来操作这个id指定的音效
        AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;

        mSoundPool.play(
                soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
    }

    /**
     * Read only once, on the first draw, to shift the pie and pointer rectangles, so it must be
     * set before then.
     */
    public void setOffset(float x, float y) {
        this.mOffset = new PointF(x, y);
    }

    public Series getmSeries() {
        return mSeries;
    }
}
