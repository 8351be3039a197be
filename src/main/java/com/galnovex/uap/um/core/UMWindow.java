/*
 * Root view of a screen described by attributes. It takes the full display size and must be
 * created by a UMActivity. setProperty routes each attribute either to the activity (event
 * scripts, controller name, namespace, plugin context data) or to a ThirdControl helper that
 * handles everything else. Plugin values gathered by setProperty wait in the plugin map until
 * onLoad writes them into the activity's context. onLayout also watches the view's own bottom edge
 * to tell when the soft keyboard opens or closes, tells an optional listener, and shifts the view
 * by a top-margin offset while the keyboard is up.
 */
package com.galnovex.uap.um.core;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.HashMap;

import org.json.JSONException;

/**
 *
 * 基本窗体控件, 实现UMControl标准
 *
 */
public class UMWindow extends RelativeLayout implements UMControl
{

    /**
     * Map key under which the plain "plugin" attribute is stored. onLoad looks it up first and
     * skips it when copying the other entries.
     */
    public static final Object CONTEXT = "CONTEXT";

    public interface onKybdsChangeListener
    {
        public void onKeyBoardStateChange(int state);
    }

    private UMActivity activity = null;
    protected ThirdControl mControl = null;
    private LinearLayout.LayoutParams mLayoutParams;

    /**
     * Codes passed to onKybdsChangeListener: INIT once on the first layout, then SHOW and HIDE as
     * the keyboard is detected.
     */
    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;
    private static final String TAG = "UMWindow";
    /**
     * Largest bottom edge seen so far, taken as the height with no keyboard shown.
     */
    private int mHeight;

    private boolean mHasInit;

    /**
     * True while the keyboard is taken to be shown, so SHOW and HIDE each fire once per change
     * rather than on every layout pass.
     */
    private boolean mHasKeybord;
    private onKybdsChangeListener mListener;

    public UMWindow(Context ctx)
    {
        super(ctx);
        // Both checks throw Error rather than an Exception, so ordinary catch (Exception) blocks
        // do not catch a wrong context.
        if (ctx == null)
        {
            throw new Error("UMWindow的构造参数ctx不能为空");
        }
        if (ctx instanceof UMActivity)
        {
            activity = (UMActivity) ctx;
        }
        else
        {
            throw new Error("UMWindow的构造参数ctx必须是UMActivity对象");
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mControl = new ThirdControl(this);

        // Sized to the full screen in pixels. moveTo later casts these to MarginLayoutParams,
        // which LinearLayout.LayoutParams extend.
        mLayoutParams = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        setLayoutParams(mLayoutParams);
    }

    /**
     * 设置属性或事件
     * 
     * @param event
     * @param value
     */
    @Override
    public void setProperty(String event, String value)
    {
        // These four event names are kept as scripts on the activity rather than on this view, and
        // they return before reaching mControl.
        if (event.equalsIgnoreCase("onsensorchanged"))
        {
            ((UMActivity) getContext()).setEvent(event, value);
            return;
        }
        if (event.equalsIgnoreCase("onbackpressed"))
        {
            ((UMActivity) getContext()).setEvent(event, value);
            return;
        }
        if (event.equalsIgnoreCase("onkeydown")){
            ((UMActivity) getContext()).setEvent(event, value);
            return;
        }
        if (event.equalsIgnoreCase("onrestart"))
        {
            ((UMActivity) getContext()).setEvent(event, value);
            return;
        }
        // 默认的WIDTH FILL HEIGHT FILL
        if (event.equalsIgnoreCase("width"))
        {
            value = "fill";
        }
        if (event.equalsIgnoreCase("height"))
        {
            value = "fill";
        }
        if (event.equalsIgnoreCase("onkeydown"))
        {
            ((UMActivity) getContext()).setEvent(event, value);
            return;
        }
        // The plain plugin attribute holds the whole context JSON. A "plugin-name" attribute holds
        // one value stored under name, e.g. "plugin-user" = "x" becomes key "user".
        if (event.equalsIgnoreCase("plugin"))
        {
            plugin.put("CONTEXT", value);
            return;
        }
        // A "plugin-" attribute is also passed on to mControl after being stored.
        if (event.toLowerCase().startsWith("plugin-"))
        {
            plugin.put(event.substring("plugin-".length()), value);
        }
        if (event.equalsIgnoreCase("controller"))
        {
            getActivity().setControllerName(value);
            return;
        }

        if (event.equalsIgnoreCase("namespace"))
        {
            getActivity().setNameSpace(value);
            return;
        }
        // Every other attribute, including the forced width and height, is handled by the
        // ThirdControl.
        mControl.setProperty(event, value);
    }

    @Override
    public String getProperty(String event)
    {
        // Always returns null; no value is read back from this view.
        return null;
    }

    @Override
    public void setProperty(UMAttributeSet attribute)
    {
        mControl.setProperty(attribute);
    }

    @Override
    public void setEvent(String event, OnEventListener listener)
    {
        mControl.setEvent(event, listener);
    }

    @Override
    public void init()
    {
        mControl.init();
    }

    @Override
    public void setup()
    {
        mControl.setup();
    }

    public UMActivity getActivity()
    {
        return activity;
    }

    /**
     * 开始加载
     */
    public void onLoad()
    {
        // The CONTEXT entry is applied first, so the per-key values are set on top of it.
        String context = plugin.get(CONTEXT);
        if (context != null)
        {
            try
            {
                getActivity().setUMContext(context);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Entries are written in HashMap order, so no order among the plugin- values can be relied
        // on.
        for (String key : plugin.keySet())
        {
            String json = plugin.get(key);
            if (key.equals(CONTEXT))
            {
                continue;
            }
            getActivity().getUMContext().setValue(key, json);
        }
    }

    public void setOnKybdsChangeListener(onKybdsChangeListener listener)
    {
        mListener = listener;
    }

    @Override
    public void addView(View child)
    {
        // a control of a description may come without size attributes, and so without params
        LayoutParams params = UMAttributeHelper.convertToRelativeLayoutParamsAndSetToFill(
                child.getLayoutParams() == null ? generateDefaultLayoutParams() : child.getLayoutParams());
        super.addView(child, params);
    }

    private HashMap<String,String> plugin = new HashMap<String,String>();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // The top margin is subtracted so that a shift made by moveTo is not taken for the view
        // shrinking; bottom is the edge the view would have without the shift.
        int bottom = b - (getLayoutParams() instanceof MarginLayoutParams
                ? ((MarginLayoutParams) getLayoutParams()).topMargin : 0);
        // The first pass records the starting height. Later passes only raise mHeight, so it stays
        // the tallest height seen, e.g. 1920 px before the keyboard has ever opened.
        if (!mHasInit)
        {
            mHasInit = true;
            mHeight = bottom;
            if (mListener != null)
            {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
            }

        }
        else
        {
            mHeight = mHeight < bottom ? bottom : mHeight;
        }
        // A bottom below the tallest height means the view has been shrunk, which is taken as the
        // keyboard opening: e.g. 1100 against 1920 marks SHOW. With no offset set, the method
        // returns here and skips the hide check for this pass.
        if (mHasInit && !mHasKeybord && mHeight > bottom)
        {
            mHasKeybord = true;
            if (mListener != null)
            {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
            }
            Log.w(TAG, "show keyboard.......");
            mKeyBoard = true;
            if(mOffset == 0) return;
            moveTo(mOffset);
        }

        if (mHasInit && mHasKeybord)
        {
            // Back at full height, the keyboard is treated as hidden and the margin is reset to 0.
            if (mHeight == bottom)
            {
                mHasKeybord = false;
                if (mListener != null)
                {
                    mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
                }
                mKeyBoard = false;
                moveTo(0);
            }
        }

    }

    private void moveTo(final int oset)
    {
        // The margin change is posted to a Handler on the current thread, so it runs after this
        // layout pass instead of changing layout params from inside onLayout.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Relies on the params being MarginLayoutParams, as the ones set in the
                // constructor are.
                MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
                lp.topMargin = oset;
                setLayoutParams(lp);

            }
        }, 1);
    }

    @Override
    public String getAllProperty()
    {
        return mControl.toString();
    }

    /**
     * Mirrors mHasKeybord for setKeyBoardOffset, so a new offset can be applied while the keyboard
     * is already up.
     */
    private boolean mKeyBoard = false;

    private int mOffset = 0;

    /**
     * An offset set while the keyboard is shown moves the view at once. Otherwise it waits for the
     * next SHOW in onLayout.
     */
    public void setKeyBoardOffset(int offset)
    {
        mOffset = offset;
        if (mKeyBoard)
        {
            moveTo(mOffset);
        }
    }

}
