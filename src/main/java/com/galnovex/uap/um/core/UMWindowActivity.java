/*
 * Base activity for screens with one root view. On top of UMActivity it adds script events for the
 * back key, device shake, fling gestures and orientation changes. setEvent wraps each script in an
 * OnSimpleEventListener, stores it in a field, then passes every event, known or not, on to the
 * superclass as well. The gesture detector and the accelerometer are only set up once a fling or
 * sensor script is given. The sensor listener is then registered again in onResume and removed in
 * onPause and onStop. The nested listeners hold the activity through SoftReferences and fire
 * nothing once it is gone. Back handling can also show an exit confirm dialog, turned on by
 * setting back_status to "true".
 */
package com.galnovex.uap.um.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.OnSimpleEventListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.log.Log;

import java.lang.ref.SoftReference;

/**
 * 组件Activity基类, 一般情况下, 组件只有一个根视图, 同时承载了组件的信息如 contextname 等.
 * 
 */
public abstract class UMWindowActivity extends UMActivity
{
    private GestureDetector mGestureDetector = null;// 手势事件
    private SensorManager mSensor = null;
    private UMWindowSensorListener mSensorListener = null;

    /**
     * onkeydown and onbackpressed both set the same back-key listener.
     */
    private final String ON_KEY_BACK = "onkeydown";

    private final String ON_BACK_PRESSED = "onbackpressed";
    // 屏幕方向
    private final String ONORIENTATIONCHANGE = "onorientationchange";
    // 表示双击事件等待中
    private final int KEY_DOWN_WAIT = 2;
    // 完成双击事件，防止重复调用双击事件
    private final int KEY_DOWN_FINISH = 0;
    // 任务单双击后返回状态
    private final int KEY_DOWN_NONE = 1;
    public int key_status = KEY_DOWN_NONE;// 默认任务单双击后返回
    /**
     * Compared as the text "true"; any other value leaves the exit dialog off.
     */
    private String back_status = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setEvent(String event, String script)
    {

        // Names match in any letter case. These are separate ifs rather than else-ifs, and the
        // super call at the end runs for every event.
        if (event.equalsIgnoreCase("onSensorChanged"))
            setOnSensorChanged(new OnSimpleEventListener(script));
        if (event.equalsIgnoreCase("onFling"))
            setOnFling(new OnSimpleEventListener(script));
        if (event.equalsIgnoreCase(ON_KEY_BACK) || event.equalsIgnoreCase(ON_BACK_PRESSED))
            setOnKeyDown(new OnSimpleEventListener(script));
        if(event.equalsIgnoreCase(ONORIENTATIONCHANGE)){
            setOnOrientationchange(new OnSimpleEventListener(script));
        } 
            super.setEvent(event, script);
    }

    private OnEventListener onOrientationchange;
    private OnEventListener onKeyDownListener;
    private void setOnOrientationchange(OnEventListener onOrientationchangeListener) {
        onOrientationchange = onOrientationchangeListener;
    }
    
    private void setOnKeyDown(OnEventListener listener)
    {
        onKeyDownListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With back_status on, a back press opens a confirm dialog. If no back script is set the
        // press is consumed here; otherwise the script below also runs while the dialog is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && back_status.equals("true"))
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("系统提示");
            alertDialog.setMessage("确定要退出吗");
            alertDialog.setButton("确定", listener);
            alertDialog.setButton2("取消", listener);
            alertDialog.show();
            if (onKeyDownListener == null)
            {
                return true;
            }
        }
        // The script gets the key code in args. Returning true keeps Activity's default back
        // handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK && onKeyDownListener != null)
        {
            UMEventArgs args = new UMEventArgs(this);
            args.put("keyCode", keyCode);
            onKeyDownListener.onEvent(null, args);
            return true;
        }
        // Other keys, and a back press with neither the dialog nor a script, get the normal
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出框监听事件
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Only the positive button acts, by closing this activity; cancel and any other button
            // just let the dialog close.
            switch (which)
            {
                case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
                    finish();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // With no script set there is no orientation event. Only landscape and portrait are
        // reported; any other orientation value sends nothing.
        if(onOrientationchange == null)
            return ;
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            UMEventArgs args = new UMEventArgs(this);
            args.put("orientation", "landscape");
            onOrientationchange.onEvent(null, args);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            UMEventArgs args = new UMEventArgs(this);
            args.put("orientation", "portrait");
            onOrientationchange.onEvent(null, args);
        }
        
    }

    /**
     * Only onFling is handled. Every other callback returns false or does nothing, so those
     * touches go on as usual.
     */
    private static class UMWindowGestureListener implements GestureDetector.OnGestureListener
    {
        /**
         * A SoftReference, so this listener does not by itself keep the activity reachable. Each
         * callback checks that it still resolves.
         */
        private SoftReference<UMWindowActivity> ctx = null;

        public UMWindowGestureListener(UMWindowActivity context)
        {
            ctx = new SoftReference<UMWindowActivity>(context);
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Returns false when the activity is gone or no fling script is set, leaving the
            // gesture unclaimed.
            if (ctx == null || ctx.get() == null)
            {
                return false;
            }
            OnEventListener listener = ctx.get().onFlingListener;
            if (listener != null)
            {
                UMEventArgs args = new UMEventArgs(ctx.get());
                Log.v("fling", "onFling - " + velocityX + ":" + velocityY);
                // Velocities are in pixels per second as GestureDetector reports them, and their
                // sign gives the direction.
                args.put("velocityX", velocityX);
                args.put("velocityY", velocityY);
                listener.onEvent(null, args);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }

    }

    private static class UMWindowSensorListener implements SensorEventListener
    {
        /**
         * Threshold in m/s², applied to each axis on its own. Gravity alone is about 9.8, so a
         * device at rest stays under it, while a sharp shake that pushes any axis past 14 fires
         * the script.
         */
        private static final int SPEED = 14;
        private SoftReference<UMWindowActivity> ctx = null;

        public UMWindowSensorListener(UMWindowActivity context)
        {
            ctx = new SoftReference<UMWindowActivity>(context);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            int sensorType = event.sensor.getType();
            float[] values = event.values;
            if (sensorType == Sensor.TYPE_ACCELEROMETER)
            {
                // Fires on every sample over the threshold, so one shake can send several events
                // in a row.
                if ((Math.abs(values[0]) > SPEED || Math.abs(values[1]) > SPEED || Math.abs(values[2]) > SPEED))
                {
                    if (ctx == null || ctx.get() == null)
                    {
                        return;
                    }
                    OnEventListener listener = ctx.get().onSensorChanged;

                    if (listener != null)
                    {
                        // The script gets only the activity in args; no sensor values are passed.
                        listener.onEvent(null, new UMEventArgs(ctx.get()));
                    }
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // mSensor is set only once setOnSensorChanged has run, so screens without a shake script
        // never register.
        if (mSensor != null)
        {
            mSensor.registerListener(mSensorListener, mSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Unregistered in both onPause and onStop, and registered again in onResume, so events
        // only flow while the screen is in the foreground.
        if (mSensor != null)
        {
            mSensor.unregisterListener(mSensorListener);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mSensor != null)
        {
            mSensor.unregisterListener(mSensorListener);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dropping the detector means dispatchTouchEvent no longer feeds it.
        if (mGestureDetector != null)
        {
            mGestureDetector = null;
        }
    }

    @Override
    public String getContextName()
    {
        // At this level the context name is always the empty string.
        return "";
    }

    private OnEventListener onFlingListener = null;
    private OnEventListener onSensorChanged = null;

    /**
     * Replacing the script keeps the existing detector. Its listener reads onFlingListener at
     * fling time, so the new script takes effect at once.
     */
    public void setOnFling(OnEventListener listener)
    {
        onFlingListener = listener;
        if (mGestureDetector == null)
        {
            mGestureDetector = new GestureDetector(this, new UMWindowGestureListener(this));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch is offered to the detector first, but its result is ignored. The event is
        // still dispatched normally, so a fling does not stop child views from receiving it.
        if (mGestureDetector != null)
        {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnSensorChanged(OnEventListener listener)
    {
        onSensorChanged = listener;
        // On the first call the listener is registered right away, since onResume may already have
        // run. Later calls only swap the script, which onSensorChanged reads on each event.
        if (mSensor == null)
        {
            mSensor = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new UMWindowSensorListener(this);
            mSensor.registerListener(mSensorListener, mSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public String getBack_status()
    {
        return back_status;
    }

    /**
     * Takes the text "true" to turn on the exit dialog in onKeyDown.
     */
    public void setBack_status(String back_status)
    {
        this.back_status = back_status;
    }
}
