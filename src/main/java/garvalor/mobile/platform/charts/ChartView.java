/*
 * Hosts a ChartControl inside a RelativeLayout and turns touches into scrolling and point
 * selection. initView creates the chart and a full-size inner ChartPainterView. That view's onDraw
 * asks the chart for a DrawCommand over the padded area, runs it through a Graphics2D bound to
 * this view, notifies the draw listener and schedules the next redraw. For XY plots the touch
 * listener scrolls along the X axis (Y when rotated) and clamps the offset to the series range; on
 * release it highlights the nearest point, fires "onselect" and calls the hit listener. Other plot
 * types only highlight and call the hit listener. The IHostView callbacks forward to whichever
 * listeners are set.
 */
package garvalor.mobile.platform.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.Graphics2D;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class ChartView extends RelativeLayout implements IHostView, UMControl
{
    /**
     * Set only by the Context-only constructor. The touch handler casts it to UMActivity when it
     * builds the selection event.
     */
    private Context mContext = null;
    /**
     * Stores the handlers registered through setEvent and fires the "onselect" event when a point
     * is picked on an XY plot.
     */
    public ThirdControl mControl = new ThirdControl(this);

    public interface OnDidSeriesPointHitedListener
    {
        void onDidSeriesPointHited(ChartView sender, SeriesPoint seriesPoint);

    }

    public interface OnDidDrawChartListener
    {
        void onDidDrawChart(ChartView sender);
    }

    public interface OnCustomDrawSeriesListener
    {
        void onCustomDrawSeries(ChartView sender, CustomDrawSeriesEventArgs e);
    }

    public interface OnCustomDrawSeriesPointListener
    {
        void onCustomDrawSeriesPoint(ChartView sender, CustomDrawSeriesPointEventArgs e);
    }

    /**
     * The listener is shared state across gestures: lastOffset is the scroll offset committed at
     * the end of earlier drags, and start is the coordinate of the current ACTION_DOWN along the
     * scroll axis.
     */
    private View.OnTouchListener _chartOnTouchListener = new View.OnTouchListener() {
        private float lastOffset = 0.0f;
        private float start = 0.0f;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ChartView chartView = (ChartView)view;
            if (chartView.getChart().getPlot() instanceof garvalor.mobile.platform.charts.XYPlot) {
                garvalor.mobile.platform.charts.XYPlot plot = (garvalor.mobile.platform.charts.XYPlot) chartView.getChart().getPlot();
                // Computed before the switch as the drag distance from start, so each case starts
                // from the current finger displacement.
                float pointOffset = 0.0f;
                if (plot.isRotated()) {
                    pointOffset = motionEvent.getY() - start;
                } else {
                    pointOffset = motionEvent.getX() - start;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (plot.isRotated()) {
                            start = motionEvent.getY();
                        } else {
                            start = motionEvent.getX();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Release commits the drag into lastOffset, so the next gesture continues
                        // from where this one stopped.
                        lastOffset += pointOffset;
                        pointOffset = lastOffset;
                        chart.removeAllPointHighlighting();
                        // Passing null as the series lets the chart search all series for the
                        // point nearest the touch.
                        garvalor.mobile.platform.charts.series.SeriesPoint seriesPoint = chartView.getChart().bestMatchPointInSeries(null, motionEvent.getX(), motionEvent.getY());
                        if (seriesPoint != null) {
                            UMEventArgs args = new UMEventArgs((UMActivity)mContext);
                            args.put("argument",seriesPoint.getArgument());
                            args.put("values",seriesPoint.getValues());
                            args.put("id",seriesPoint.getId());
                            mControl.onEvent("onselect",ChartView.this,args);
                            chart.setPointHighlighting(seriesPoint, true);
                            chartView.didSeriesPointHited(seriesPoint);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With scrolling off, a move leaves the offset untouched and skips the
                        // redraw.
                        if (!plot.isEnableScrolling()) {
                            return true;
                        }
                        // While dragging, the shown offset is the committed offset plus the live
                        // drag.
                        pointOffset += lastOffset;
                        break;
                    default:
                        // Any other action, such as a cancel, resets the offset to zero. Because
                        // it is not a move, the clamp below also resets lastOffset.
                        pointOffset = 0;
                        break;
                }
                // Keep the scroll offset within the scrollable range of the series
                RectF bounds = plot.getSeriesBounds();
                RectF visualBounds = plot.getVisualSeriesBounds();
                // Offsets are kept between minus the overflow and zero. Example: series width 300,
                // visual width 500, offset -250: 250 + 300 >= 500, so it is clamped to -200. Any
                // positive offset becomes 0.
                if (pointOffset < 0) {
                    if (Math.abs(pointOffset) + bounds.width() >= visualBounds.width()) {
                        pointOffset = -Math.abs(visualBounds.width() - bounds.width());
                        // Only a release or another non-move action rewrites the committed offset.
                        // During a drag lastOffset stays the gesture's base value.
                        if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) lastOffset = pointOffset;
                    }
                } else {
                    pointOffset = 0;
                    if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) lastOffset = 0;
                }

                // The int cast truncates toward zero, so fractional pixels are dropped.
                plot.setScrollOffset((int) pointOffset);
                chartView.invalidate();
                return true;
            }else{
                // Non-XY plots do not scroll. A down clears highlighting, and an up highlights the
                // nearest point and calls the hit listener without firing "onselect".
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        chart.removeAllPointHighlighting();
                        return true;
                    case MotionEvent.ACTION_UP:
                        SeriesPoint seriesPoint = chartView.getChart().bestMatchPointInSeries(null, motionEvent.getX(), motionEvent.getY());;
                        chart.removeAllPointHighlighting();
                        if (seriesPoint != null) {
                            chart.setPointHighlighting(seriesPoint, true);
                            chartView.didSeriesPointHited(seriesPoint);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                chartView.invalidate();
                return true;
            }
        }
    };
    private OnDidSeriesPointHitedListener _didSeriesPointHitedListener;
    private OnDidDrawChartListener _didDrawChartListener;
    private OnCustomDrawSeriesListener _customDrawSeriesListener;
    private OnCustomDrawSeriesPointListener _customDrawSeriesPointListener;
    private ChartControl chart;
    private SurfaceHolder holder;
    private ChartPainterView _chartPainterView;

    /**
     * Only this constructor records the context in mContext and CommonUtils. The attribute-based
     * constructors go straight to initView.
     */
    public ChartView(Context context) {
        super(context);
        mContext = context;
        CommonUtils.setContext(context);
        initView();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each constructor calls this. It creates the chart, adds a full-size child view that paints
     * it, and installs the touch handler on this layout.
     */
    private void initView() {
        chart = new ChartControl(this);
        _chartPainterView = new ChartPainterView(getContext(), this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(_chartPainterView, params);
        setOnTouchListener(_chartOnTouchListener);
    }

    public void setOnDidSeriesPointHitedListener(OnDidSeriesPointHitedListener onDidSeriesPointHitedListener) {
        this._didSeriesPointHitedListener = onDidSeriesPointHitedListener;
    }

    public OnDidSeriesPointHitedListener getOnDidSeriesPointHitedListener() {
        return _didSeriesPointHitedListener;
    }

    public OnDidDrawChartListener getDidDrawChartListener() {
        return _didDrawChartListener;
    }

    public void setDidDrawChartListener(OnDidDrawChartListener didDrawChartListener) {
        this._didDrawChartListener = didDrawChartListener;
    }

    public OnCustomDrawSeriesListener getCustomDrawSeriesListener() {
        return _customDrawSeriesListener;
    }

    public void setCustomDrawSeriesListener(OnCustomDrawSeriesListener customDrawSeriesListener) {
        this._customDrawSeriesListener = customDrawSeriesListener;
    }

    public OnCustomDrawSeriesPointListener getCustomDrawSeriesPointListener() {
        return _customDrawSeriesPointListener;
    }

    public void setCustomDrawSeriesPointListener(OnCustomDrawSeriesPointListener customDrawSeriesPointListener) {
        this._customDrawSeriesPointListener = customDrawSeriesPointListener;
    }

    public ChartControl getChart() {
        return chart;
    }

    /**
     * Called after a tap selects a point. If no listener is set, nothing else happens.
     */
    @Override
    public void didSeriesPointHited(garvalor.mobile.platform.charts.series.SeriesPoint point) {
        if (_didSeriesPointHitedListener != null) {
            _didSeriesPointHitedListener.onDidSeriesPointHited(this, point);
        }
    }

    /**
     * Lets the chart request a repaint of this view.
     */
    @Override
    public void didInvalidate() {
        invalidate();
    }

    @Override
    public void customDrawSeries(CustomDrawSeriesEventArgs e) {
        if (_customDrawSeriesListener != null) {
            _customDrawSeriesListener.onCustomDrawSeries(this, e);
        }
    }

    @Override
    public void customDrawSeriesPoint(CustomDrawSeriesPointEventArgs e) {
        if (_customDrawSeriesPointListener != null) {
            _customDrawSeriesPointListener.onCustomDrawSeriesPoint(this, e);
        }
    }

    @Override
    public void setEvent(String event, OnEventListener listener) {
        this.mControl.setEvent(event,listener);
    }

    /**
     * The full property string comes from mControl, while single-key reads below return null for
     * every key.
     */
    @Override
    public String getAllProperty() {
        return this.mControl.toString();
    }

    @Override
    public String getProperty(String key) {
        return null;
    }

    @Override
    public void setProperty(UMAttributeSet attr) {

    }

    @Override
    public void setProperty(String key, String value) {

    }

    @Override
    public void init() {

    }

    @Override
    public void setup() {

    }

    /**
     * The drawing surface for the chart; it reads the outer view's chart and draw listener.
     */
    class ChartPainterView extends View {
        private ChartView _chartView;

        public ChartPainterView(Context context, ChartView chartView) {
            super(context);
            _chartView = chartView;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (canvas != null) {
                // The area depends on padding. Example: width 400 with left padding 10 and right
                // padding 20 gives left 10 and right 370; top uses the bottom padding.
                RectF rect = new RectF();
                rect.left = getPaddingLeft();
                rect.top = getPaddingBottom();
                rect.right = getWidth() - getPaddingLeft() - getPaddingRight();
                rect.bottom = getHeight() - getPaddingTop() - getPaddingBottom();
                // When the chart returns no command nothing is drawn, but the draw listener is
                // still notified.
                DrawCommand command = _chartView.chart.createDrawCommand(rect);
                if (command != null) {
                    Graphics2D g2 = new Graphics2D();
                    g2.setGraphics(canvas);
                    g2.hostView = _chartView;
                    command.execute(g2);
                }
                if (_didDrawChartListener != null) {
                    _didDrawChartListener.onDidDrawChart(_chartView);
                }
                // Invalidating at the end of every draw schedules the next frame, so the chart
                // repaints continuously while visible.
                invalidate();
            }
        }

    }
}
