/*
 * Pages through child views in a ViewFlipper and shows a row of dot indicators along the bottom.
 * Views added through addView become pages, and each gets a dot. Horizontal flings found by a
 * GestureDetector move to the next or previous page, move the highlighted dot and fire
 * onnextflipper or onpreviousflipper through ThirdControl. In stative style the pages slide with
 * animations and the dots swap drawables; in dynamic style the dots are made transparent and
 * automatic flipping is stopped at the ends. Properties choose the style, jump to a page or turn
 * flipping off, and the rest are stored in ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class UMViewFlipper2 extends FrameLayout implements
        View.OnTouchListener, GestureDetector.OnGestureListener, UMControl {
    public static enum state {
        stative, dynamic
    };

    private static final String NEXT_FLIPPER = "onnextflipper";
    private static final String PREVIOUS_FLIPPER = "onpreviousflipper";
    /**
     * Cleared after a fling so that onInterceptTouchEvent claims the next event once and then sets
     * it back to true.
     */
    private boolean isfling = true;
    private boolean fling;
    /**
     * Turned off by the attribute disabled="disabled"; it blocks the page change and the dot move,
     * but not the fling events.
     */
    private boolean canFlip = true;
    private Context mContext = null;
    ThirdControl mControl = new ThirdControl(this);
    private ViewFlipper vf = null;
    private LinearLayout ll = null;
    private List<ImageView> imgviewList = null;
    /**
     * Index of the highlighted dot, wrapping at both ends on flings.
     */
    private int currentImg = 0;

    private GestureDetector mGestureDetector = null;

    Drawable dotcurrent = BitmapUtil.getDrawableFromSrc("",
            "flipper_dotcurrent.png");
    Drawable dotothers = BitmapUtil.getDrawableFromSrc("",
            "flipper_dotothers.png");

    public state flipperStyle = state.stative;
    /**
     * Static, so every instance shares it; setDisplayedView sets it, the next stative fling reads
     * it as the current dot, and each fling resets it to -1.
     */
    private static int index = -1;

    public UMViewFlipper2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVf(mContext);

    }

    public UMViewFlipper2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVf(mContext);
    }

    public UMViewFlipper2(Context context) {
        super(context);
        mContext = context;
        initVf(mContext);
    }

    private void initVf(Context context) {
        vf = new ViewFlipper(context);
        ll = new LinearLayout(context);
        FrameLayout.LayoutParams vf_layout = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams ll_layout = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dot row is centred horizontally 30 px above the bottom edge.
        ll_layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        ll_layout.bottomMargin = 30;
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        imgviewList = new ArrayList<ImageView>();
        // This control is the gesture listener, so the detector calls back into onFling and
        // onScroll.
        mGestureDetector = new GestureDetector(this);
        vf.setOnTouchListener(this);
        vf.setClickable(true);
        addView(vf, vf_layout);
        addView(ll, ll_layout);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        vf.setClickable(true);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A left swipe needs the start X to exceed the end X by more than 60 px while the vertical
        // drift stays under 50; e.g. 300 to 200 gives 100, which counts.
        if ((e1.getX() - e2.getX() > 60 && Math.abs(e1.getY() - e2.getY()) < 50))// 向左滑
        {
            if (flipperStyle == state.dynamic) {
                // In dynamic style the dots are kept at alpha 0, both the one left and the one
                // reached.
                imgviewList.get(currentImg).setAlpha(0);
            } else {
                // If setDisplayedView has set a page since the last fling, that page's dot is
                // taken as current before it is cleared.
                if (index >= 0) {
                    currentImg = index;
                    imgviewList.get(currentImg).setImageDrawable(dotothers);
                } else {
                    imgviewList.get(currentImg).setImageDrawable(dotothers);
                }
            }

            if (flipperStyle != state.dynamic) {
                vf.setInAnimation(getContext(), ResourceUtil.getAnimId(
                        getContext(), "push_left_in"));
                vf.setOutAnimation(getContext(), ResourceUtil.getAnimId(
                        getContext(), "push_left_out"));
            }

            if (flipperStyle == state.dynamic) {
                // At the last page in dynamic style, automatic flipping is stopped before showNext
                // wraps to the first page.
                if (vf.getDisplayedChild() == (vf.getChildCount() - 1)) {
                    vf.stopFlipping();
                }
                if (canFlip) {
                    vf.showNext();
                }
            } else {
                if (canFlip) {
                    vf.showNext();
                }
            }

            if (canFlip) {
                // Wraps the dot index; with 3 dots, 2 goes to 0.
                if (currentImg == imgviewList.size() - 1) {
                    currentImg = 0;
                } else {
                    currentImg += 1;
                }
            }
            if (flipperStyle == state.dynamic) {
                imgviewList.get(currentImg).setAlpha(0);
            } else {
                imgviewList.get(currentImg).setImageDrawable(dotcurrent);
            }
            // Fired on every recognised fling, even when flipping is disabled.
            mControl.onEvent(NEXT_FLIPPER, this, null);
            fling = true;
            // Makes the next intercept check consume one event, so a child does not also handle
            // the end of the swipe.
            isfling = false;
            index = -1;
            return true;
        } else if ((e2.getX() - e1.getX() > 60 && Math.abs(e1.getY() - e2.getY()) < 50))// 向右滑
        {
            if (flipperStyle == state.dynamic) {
                imgviewList.get(currentImg).setAlpha(0);
            } else {
                if (index >= 0) {
                    currentImg = index;
                    imgviewList.get(currentImg).setImageDrawable(dotothers);
                } else {
                    imgviewList.get(currentImg).setImageDrawable(dotothers);
                }
            }

            if (flipperStyle != state.dynamic) {
                vf.setInAnimation(getContext(), ResourceUtil.getAnimId(
                        getContext(), "push_right_in"));
                vf.setOutAnimation(getContext(), ResourceUtil.getAnimId(
                        getContext(), "push_right_out"));
            }

            if (flipperStyle == state.dynamic) {
                // At the first page in dynamic style, automatic flipping is stopped before
                // showPrevious wraps to the last page.
                if (vf.getDisplayedChild() == 0) {
                    vf.stopFlipping();
                }
                if (canFlip) {
                    vf.showPrevious();
                }
            } else {
                if (canFlip) {
                    vf.showPrevious();
                }
            }
            if (canFlip) {
                // Wraps backwards; dot 0 goes to the last dot.
                if (currentImg == 0) {
                    currentImg = imgviewList.size() - 1;
                } else {
                    currentImg -= 1;
                }
            }
            if (flipperStyle == state.dynamic) {
                imgviewList.get(currentImg).setAlpha(0);
            } else {
                imgviewList.get(currentImg).setImageDrawable(dotcurrent);
            }
            mControl.onEvent(PREVIOUS_FLIPPER, this, null);
            index = -1;
            fling = true;
            isfling = false;
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 指点击时候
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

        }
        // 指滑动的时候
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true on move keeps further events of the gesture coming to this view.
            return true;
        }
        // 手指抬起的时候
        else if (event.getAction() == MotionEvent.ACTION_UP) {

        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 先交给手势识别，再正常分发
        mGestureDetector.onTouchEvent(event);
        // Every event is claimed, whatever the children return, so the detector always sees the
        // full gesture.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 滑动翻页之后拦截一次事件
        if (mGestureDetector != null) {
            // Intercepts exactly one event after a fling, then resets; with no fling pending,
            // events reach children.
            if (!isfling) {
                isfling = true;
                return true;
            } else {
                return false;
            }
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        Log.v("tag", e1.getX() + "---" + e2.getX() + "---" + distanceX + "---"
                + distanceY);

        // distanceX is the X moved since the previous scroll callback, so a single step of over
        // 100 px turns the page, one way or the other; the method always returns true.
        if (distanceX > 100) {
            vf.showNext();
            return true;
        } else if (distanceX < -100) {
            vf.showPrevious();
            return true;

        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void init() {
        // 在控件初始化时部分代码
        mControl.init();
    }

    @Override
    public void setup() {
        // 执行setProperty, setEvent后的代码
        mControl.setup();
    }

    @Override
    public void setProperty(String name, String value) {
        int parseInt;
        if (name.equalsIgnoreCase("viewindex")) {
            try {
                // A value that is not a number, or an index that has no dot, lands in the catch
                // and shows the first page; this property is not stored in mControl.
                setDisplayedView(Integer.parseInt(value));
            } catch (Exception e) {
                vf.setDisplayedChild(0);
            }
            return;
        }
        if (name.equalsIgnoreCase("flippertype")) {
            // Values other than stative or dynamic leave the style as it was.
            if (value.equalsIgnoreCase("stative")) {
                flipperStyle = state.stative;
            } else if (value.equalsIgnoreCase("dynamic")) {
                flipperStyle = state.dynamic;
            }
        } else if (name.equalsIgnoreCase("flipperappointed")) {
            parseInt = Integer.parseInt(value);
            if (vf.getCurrentView().equals(this.getChildAt(parseInt))) {
                return;
            }
            vf.setDisplayedChild(parseInt);
        }
        // flippertype and flipperappointed reach here and are stored as well.
        mControl.setProperty(name, value);
    }

    @Override
    public void setProperty(UMAttributeSet attributes) {
        if (attributes.containsKey("disabled")) {
            // pop removes the key so mControl does not store it; only the value "disabled" turns
            // flipping off, and nothing here turns it back on.
            if (attributes.pop("disabled").equalsIgnoreCase("disabled")) {
                canFlip = false;
            }
        }

        mControl.setProperty(attributes);
    }

    @Override
    public String getProperty(String name) {
        return mControl.getProperty(name);
    }

    @Override
    public void setEvent(String name, OnEventListener listener) {
        mControl.setEvent(name, listener);
    }

    @Override
    public void addView(View child) {
        // Only this one-argument overload redirects to the flipper; the two-argument addView calls
        // in initVf put the flipper and dot row into this FrameLayout itself.
        vf.addView(child);
        // 清除子View的点击事件
        child.setClickable(false);
        ImageView imgv = new ImageView(mContext);
        if (flipperStyle == state.dynamic) {
        } else {
            imgv.setImageDrawable(dotothers);
        }

        // After the first add the first page is current, so in stative style only the first dot
        // starts highlighted.
        if (vf.getCurrentView().equals(child)) {
            if (flipperStyle == state.dynamic) {
            } else {
                imgv.setImageDrawable(dotcurrent);
            }
        }
        imgv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each dot is 8 x 8 px with 4 px margins on every side.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(8, 8);
        layout.setMargins(4, 4, 4, 4);
        imgv.setLayoutParams(layout);
        ll.addView(imgv);
        imgviewList.add(imgv);
    }

    /**
     * 只获得对应位置的View
     */
    public View getChildViewAt(int index) {
        if (vf == null)
            return null;
        return vf.getChildAt(index);
    }

    /**
     * 显示指定位置的view并更新指示点
     */
    public void setDisplayedView(int index) {
        // Records the index for the next fling before the flipper is touched; currentImg itself is
        // not changed here.
        this.index = index;
        if (vf == null)
            return;
        vf.setDisplayedChild(index);
        int i = 0;
        // Resets the dot of every page before the chosen one is highlighted, so exactly one dot
        // shows as current.
        for (; i < vf.getChildCount(); i++) {
            imgviewList.get(i).setImageDrawable(dotothers);
        }

        imgviewList.get(index).setImageDrawable(dotcurrent);
    }

    /**
     * 获得正在显示的view
     */
    public View getCurrent() {
        if (vf == null)
            return null;
        return vf.getCurrentView();
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }

}
