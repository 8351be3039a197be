/*
 * Draws an on/off switch: a pill-shaped track painted in onDraw, plus an XSwitchButton thumb that
 * is added as a child on the first draw, once the view's height and width are known. onTouchEvent
 * records the state at ACTION_DOWN in oldValue, drags the thumb on ACTION_MOVE and toggles on
 * ACTION_UP by setting mSwitchStatus and calling On or Off. On and Off reposition the thumb and,
 * when the state differs from oldValue, fire "onchange" through ThirdControl and push the value to
 * an auto-collecting binder. setProperty maps markup attributes for value, colours, read-only and
 * visibility, and hands the rest to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMSwitchBinder;
import com.galnovex.uap.um.control.xswitch.XSwitchButton;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * Switch控件
 */
public class UMSwitch extends RelativeLayout implements UMControl, IBindingAble {
    private static final int defaultColor = Color.parseColor("#0852a5");
    private String background_color;

    private String background_color_dis;
    private float lineWidth = 1.5f;
    /**
     * mBgPaint fills the track while on, mBgOffPaint fills it while off, and mLinePaint outlines
     * the off track with a faint translucent stroke of lineWidth.
     */
    Paint mBgPaint = new Paint();
    Paint mBgOffPaint = new Paint();
    Paint mLinePaint = new Paint();

    private XSwitchButton mButton = null;
    /**
     * -100 marks that the first onDraw has not yet measured the view; that pass fills mHeight,
     * mWidth, slideHeight, slideWidth and offset, which On, Off and onTouchEvent rely on, so thumb
     * placement before the first draw works with zero sizes.
     */
    int mHeight = -100;
    int mWidth = 0;
    int slideHeight = 0;
    int slideWidth = 0;
    /**
     * Gap in pixels between the thumb and the track edge, used as the thumb's top margin and as
     * its inset at either end.
     */
    int imageOffset = 1;
    int offset = -100;
    private boolean sliding = true;
    private int sliderGap = 1;
    private boolean first = true;

    /**
     * State captured at ACTION_DOWN as "true" or "false"; On and Off fire onchange only when the
     * new state differs from it, so a setProperty change, which enters On or Off from the opposite
     * state, raises no event.
     */
    private String oldValue = "";
    private boolean mSwitchStatus = false;
    /**
     * Shared helper that holds generic attributes, events and binders for this control; properties
     * not handled here fall through to it.
     */
    protected ThirdControl mControl = new ThirdControl(this);
    private boolean mReadonly = false;

    public UMSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public UMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public UMSwitch(Context context) {
        super(context);
        init(context);
    }

    /**
     * Sets up the paints and creates the thumb, but the thumb is only added as a child in the
     * first onDraw, once real sizes are known. The initial layout size comes from
     * UMAttributeHelper.getSize for "51" by "32", matching the defaults forced in
     * setProperty(UMAttributeSet).
     */
    private void init(Context ctx) {
        setBackgroundColor(Color.TRANSPARENT);
        mBgPaint.setColor(defaultColor);
        mBgPaint.setAntiAlias(true);

        mBgOffPaint.setColor(Color.WHITE);
        mBgOffPaint.setAntiAlias(true);
        mButton = new XSwitchButton(ctx);

        mLinePaint.setARGB(25, 0, 0, 0);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(lineWidth);
        mLinePaint.setAntiAlias(true);

        setLayoutParams(new RelativeLayout.LayoutParams(
                UMAttributeHelper.getSize("51"), UMAttributeHelper
                .getSize("32")));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // w is half the height and serves as the radius of the rounded ends. For a 51 by 32 view,
        // w is 16, the end circles are centred at (16,16) and (35,16), and the rectangle spans x
        // 16 to 35, giving a pill shape.
        int w = getHeight() / 2;
        int right = getWidth();
        int bottom = getHeight();
        // One-time setup on the first draw: the thumb is a square of the height minus the gap on
        // both sides, e.g. 32 - 2 = 30, placed at leftMargin 1 when off or 51 - 30 - 1 = 20 when
        // on.
        if (mHeight == -100) {
            mHeight = bottom;
            mWidth = right;
            slideHeight = mHeight - imageOffset * 2;
            // slideWidth is the height scaled by a fixed ratio (30 gives 37); it is used only for
            // the wider thumb set up when a drag starts with sliding false.
            slideWidth = (int) (slideHeight * 1.236842105263158);
            LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    slideHeight, slideHeight);
            mLayoutParams.topMargin = imageOffset;
            mLayoutParams.leftMargin = isOn() ? mWidth - slideHeight
                    - imageOffset : imageOffset;

            mButton.setLayoutParams(mLayoutParams);
            addView(mButton);
            // Half the thumb size, subtracted from the touch x so the thumb centre follows the
            // finger.
            offset = slideHeight / 2;
        }
        // The outline is inset by half the stroke width, 0.75 for 1.5, so the stroke stays inside
        // the view bounds.
        float lineOffset = lineWidth / 2;
        if (mSwitchStatus) {
            canvas.drawCircle(0 + w, 0 + w, w, mBgPaint);
            canvas.drawCircle(right - w, 0 + w, w, mBgPaint);
            canvas.drawRect(0 + w, 0, right - w, bottom, mBgPaint);

        } else {
            canvas.drawCircle(0 + w, 0 + w, w, mBgOffPaint);
            canvas.drawCircle(0 + w, 0 + w, w - lineOffset, mLinePaint);

            canvas.drawCircle(right - w, 0 + w, w, mBgOffPaint);
            canvas.drawCircle(right - w, 0 + w, w - lineOffset, mLinePaint);

            canvas.drawRect(0 + w, 0, right - w, bottom, mBgOffPaint);
            canvas.drawLine(w, lineOffset, right - w, lineOffset, mLinePaint);
            canvas.drawLine(w, bottom - lineOffset, right - w, bottom
                    - lineOffset, mLinePaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while read-only lets the touch pass to views underneath, and this view
        // then gets none of the rest of the gesture.
        if (mReadonly) {
            return false;
        }

        LayoutParams mLayoutParams = (LayoutParams) mButton.getLayoutParams();

        // Target thumb margin with the thumb centred on the finger, e.g. x 25 with offset 15 gives
        // 10.
        int leftMargin = (int) event.getX() - offset;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldValue = mSwitchStatus + "";
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamps the margin to the range 0 through mWidth - mHeight, which is 19 for a 51
                // by 32 view.
                if (leftMargin > mWidth - mHeight)
                    leftMargin = mWidth - mHeight;
                if (leftMargin < 0)
                    leftMargin = 0;

                if (!sliding) {
                    sliding = true;
                    mLayoutParams = new LayoutParams(slideWidth, slideHeight);
                    mLayoutParams.topMargin = imageOffset;
                    mButton.setLayoutParams(mLayoutParams);
                }

                // Past the threshold 51 / 2 - 32 / 2 = 9, the status is flipped around an
                // invalidate call and then restored, so mSwitchStatus still holds the pre-drag
                // state when ACTION_UP runs.
                if (leftMargin > mWidth / 2 - mHeight / 2) {
                    if (!mSwitchStatus) {
                        mSwitchStatus = true;
                        invalidate();
                        mSwitchStatus = false;
                        Log.w("XSwitch", "on");
                    }
                } else if (mSwitchStatus) {
                    mSwitchStatus = false;
                    invalidate();
                    mSwitchStatus = true;
                    Log.w("XSwitch", "off");
                }

                // The params object is the one the thumb already holds, so updating its margin and
                // calling requestLayout moves the thumb.
                mLayoutParams.leftMargin = leftMargin;
                mButton.requestLayout();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns the thumb to the current state without toggling.
                if (mSwitchStatus)
                    On();
                else
                    Off();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:

                // ACTION_UP flips the state; mSwitchStatus is set before On or Off is called so
                // their event check sees the new value and compares it with oldValue.
                if (sliding) {
                    if (mSwitchStatus && first) {
                        first = false;
                    }
                    if (!mSwitchStatus) {
                        mSwitchStatus = true;
                        On();
                    } else {
                        mSwitchStatus = false;
                        Off();
                    }
                } else {
                    sliding = false;
                    if (leftMargin > mWidth / 2 - mHeight / 2)
                        On();
                    else
                        Off();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public boolean ismSwitchStatus() {
        return mSwitchStatus;
    }

    public void setmSwitchStatus(boolean mSwitchStatus) {
        this.mSwitchStatus = mSwitchStatus;
    }

    public void On() {
        // The event fires only when the switch is already marked on and the gesture began off
        // (oldValue "false"). ACTION_UP sets mSwitchStatus before calling here, whereas
        // setProperty calls here from the off state, so that path raises no onchange.
        if (mSwitchStatus) {
            // e stays null when the context is not a UMActivity and is then passed to onEvent as
            // null.
            UMEventArgs e = null;
            if (this.getContext() instanceof UMActivity) {
                e = new UMEventArgs((UMActivity) this.getContext(), "value",
                        "on");
            }
            if (oldValue.equals("false")) {
                collectData(mSwitchStatus);
                mControl.onEvent("onchange", this, e);
            }
        }
        mSwitchStatus = true;
        LayoutParams mLayoutParams = new LayoutParams(slideHeight, slideHeight);
        mLayoutParams.topMargin = imageOffset;
        mButton.setLayoutParams(mLayoutParams);
        // The margin is set after the params are attached; since the thumb holds this same object,
        // requestLayout picks it up. With width 51, thumb 30 and gap 1 the thumb lands at 20.
        mLayoutParams.leftMargin = mWidth - mLayoutParams.width - imageOffset;
        mButton.requestLayout();
    }

    public void Off() {
        if (!mSwitchStatus) {
            UMEventArgs e = null;
            if (this.getContext() instanceof UMActivity) {
                e = new UMEventArgs((UMActivity) this.getContext(), "value",
                        "off");
            }
            if (oldValue.equals("true")) {
                collectData(mSwitchStatus);
                mControl.onEvent("onchange", this, e);
            }
        }
        mSwitchStatus = false;
        LayoutParams mLayoutParams = new LayoutParams(slideHeight, slideHeight);
        mLayoutParams.topMargin = imageOffset;
        mButton.setLayoutParams(mLayoutParams);
        mLayoutParams.leftMargin = 0 + imageOffset;
        mButton.requestLayout();
    }

    /**
     * Pushes "true" or "false" to the binder, but only when one exists and has auto-collect
     * enabled.
     */
    private void collectData(boolean data) {
        IBinder binder = this.getBinder();
        if (binder != null) {
            if (binder.isAutoCollect()) {
                binder.dataCollect(data + "");
            }
        }
    }

    @Override
    public void setProperty(String strPropName, String strPropValue) {
        // Only on/true and off/false, in any case, change the value; any other string leaves both
        // the state and the stored attribute as they were. The state is changed only when it
        // differs, and the attribute set records "on" or "off".
        if (strPropName.equalsIgnoreCase("value")) {
            if (strPropValue.equalsIgnoreCase("on")
                    || strPropValue.equalsIgnoreCase("true")) {
                if (!this.isOn()) {
                    this.On();
                    invalidate();
                }
                mControl.getAttributes().add("value", "on");
            } else if (strPropValue.equalsIgnoreCase("off")
                    || strPropValue.equalsIgnoreCase("false")) {
                if (this.isOn()) {
                    this.Off();
                    invalidate();
                }

                mControl.getAttributes().add("value", "off");
            }
        } else if (strPropName.equalsIgnoreCase("background")) {
            // An unparseable colour is swallowed and the previous paint colour stays.
            try {
                mBgPaint.setColor(Color.parseColor(strPropValue));
                invalidate();
            } catch (Exception ex) {

            }
        } else if (strPropName.equalsIgnoreCase("background-color-dis")) {
            try {
                // This key also writes mBgPaint, the paint used for the on track.
                mBgPaint.setColor(Color.parseColor(strPropValue));
                invalidate();
            } catch (Exception ex) {

            }
        } else if (strPropName.equalsIgnoreCase("disabled")) {
            try {
                // Any value other than "false", ignoring case, makes the switch read-only.
                if (strPropValue.equalsIgnoreCase("false")) {
                    mReadonly = false;

                } else {
                    mReadonly = true;
                }
            } catch (Exception ex) {

            }
        } else if (strPropName.equalsIgnoreCase("readonly")) {
            try {
                // parseBoolean yields true only for "true" in any case, so any other string clears
                // read-only.
                mReadonly = Boolean.parseBoolean(strPropValue);

            } catch (Exception ex) {

            }
        } else if (strPropName.equalsIgnoreCase("left")
                || strPropName.equalsIgnoreCase("top")) {
            mControl.setProperty(strPropName, strPropValue);
        } else if (strPropName.equalsIgnoreCase("padding-right")
                || strPropName.equalsIgnoreCase("padding-left")) {
            // Padding is reset to zero whatever value is given, and the key is not passed to
            // ThirdControl.
            this.setPadding(0, 0, 0, 0);
        } else {
            mControl.setProperty(strPropName, strPropValue);
        }
    }

    @Override
    public void setProperty(UMAttributeSet pcol) {
        // The size is forced to 51 by 32 through ThirdControl, and width and height are removed
        // from pcol so the full pass at the end cannot override them.
        UMAttributeSet newPcol = new UMAttributeSet();
        newPcol.add("height", "32");
        newPcol.add("width", "51");
        this.mControl.setProperty(newPcol);
        pcol.pop("width");
        pcol.pop("height");
        if (pcol.containsKey("value"))
            this.setProperty("value", pcol.get("value"));
        if (pcol.containsKey("background")) {
            // background is popped so the final ThirdControl pass does not see it, while
            // background-color-dis is only read and stays in pcol; both strings are kept for
            // getProperty.
            background_color = new String(pcol.pop("background"));
            this.setProperty("background", background_color);
        }
        if (pcol.containsKey("background-color-dis")) {
            background_color_dis = new String(pcol.get("background-color-dis"));
            this.setProperty("background-color-dis", background_color_dis);
        }

        /* 添加readonly属性 */
        if (pcol.containsKey("readonly")) {
            this.setProperty("readonly", pcol.get("readonly"));
        }
        if (pcol.containsKey("disabled")) {
            this.setProperty("disabled", pcol.get("disabled"));
        }
        if (pcol.containsKey("visible")) {
            // "false" hides the view but keeps its space, "gone" removes it from layout, and any
            // other value shows it.
            if (pcol.get("visible").equalsIgnoreCase("false"))
                this.setVisibility(View.INVISIBLE);
            else if (pcol.get("visible").equalsIgnoreCase("gone"))
                this.setVisibility(View.GONE);
            else
                this.setVisibility(View.VISIBLE);
        }
        if (pcol.containsKey("display")) {
            String display = pcol.get("display");
            // Runs after visible, so display "none" wins; "block" only undoes GONE and leaves
            // INVISIBLE as it is.
            if (display.equals("none")) {
                this.setVisibility(View.GONE);
            } else if (display.equals("block")) {
                if (this.getVisibility() == View.GONE) {
                    this.setVisibility(View.VISIBLE);
                }
            }
        }
        this.mControl.setProperty(pcol);
    }

    @Override
    public void setEvent(String strEventName, OnEventListener ev) {
        mControl.setEvent(strEventName, ev);
    }

    @Override
    public void init() {
        mControl.init();
    }

    @Override
    public void setup() {
        mControl.setup();
    }

    @Override
    public String getProperty(String strPropName) {
        if (strPropName.equalsIgnoreCase("disabled")) {
            // Reports mReadonly, which both the readonly and the disabled property set.
            return mReadonly ? "true" : "false";
        } else if (strPropName.equalsIgnoreCase("value")) {
            return this.isOn() ? "on" : "off";
        } else if (strPropName.equalsIgnoreCase("background")) {
            // Returns the string saved by setProperty(UMAttributeSet); it is null if the colour
            // was only ever set by name and value.
            return background_color;
        } else if (strPropName.equalsIgnoreCase("background-color-dis")) {
            return background_color_dis;
        }
        return mControl.getProperty(strPropName);
    }

    public boolean isOn() {
        return this.mSwitchStatus;
    }

    @Override
    public String getAllProperty() {
        return this.mControl.toString();
    }

    @Override
    public IBinder getBinder(boolean autocollect) {
        // The binder is created or looked up by ThirdControl for UMSwitchBinder; collectData uses
        // the no-argument form.
        return this.mControl.getBinder(this, UMSwitchBinder.class, autocollect);
    }

    @Override
    public IBinder getBinder() {
        return this.mControl.getBinder(this, UMSwitchBinder.class);
    }

    @Override
    public void setBinder(IBinder binder) {
        this.mControl.setBinder(binder);
    }

}
