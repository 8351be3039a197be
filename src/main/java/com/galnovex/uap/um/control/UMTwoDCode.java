/*
 * A camera barcode-scanner view stacks a preview SurfaceView, a RelativeLayout for caller
 * children, a ViewfinderView overlay and a torch button. The camera opens only when a surface
 * exists and the view has a measured width, from onResume or surfaceCreated. Decoding is then
 * driven by a CaptureActivityHandler, and results return through handleDecode. That method stores
 * the text, writes it to the activity context under the bindfield key or "code", rebinds data,
 * sets the activity result and fires "onscansuccess". It then either finishes the activity or
 * restarts scanning. Frame geometry and the format filter live in static fields, so every instance
 * shares them.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.zxingtwodcode.OnDecodeCompletionListener;
import com.galnovex.uap.um.control.zxingtwodcode.camera.CameraManager;
import com.galnovex.uap.um.control.zxingtwodcode.decoding.CaptureActivityHandler;
import com.galnovex.uap.um.control.zxingtwodcode.view.ViewfinderView;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.runtime.UMDevice;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.IOException;
import java.util.Vector;

public class UMTwoDCode extends FrameLayout implements SurfaceHolder.Callback,
        UMControl, IActivityEvents {
    private static final String TAG = "UMTwoDCode";

    /**
     * Vibration length in milliseconds, as Vibrator.vibrate(long) expects.
     */
    private static final long VIBRATE_DURATION = 200L;
    private boolean hasSurface;
    /**
     * Reset to null on each onResume and handed to a new CaptureActivityHandler when one is
     * created.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;

    private OnDecodeCompletionListener decodeListener = null;
    private int previewWidth = 0;
    private int previewHeight = 0;

    private UMActivity activity = null;
    private UMEventArgs args = null;
    private String type_bind;
    private static final String CODE = "code";
    private SurfaceView surfaceView;
    private RelativeLayout rl = null;
    /**
     * When true, a successful scan finishes the activity; when false, scanning restarts through
     * onResume.
     */
    private boolean isFrameClose = false;
    private boolean hastoast = false;
    private String code = "";
    /**
     * True means the torch is off and the next tap turns it on; each tap flips it and swaps the
     * icon.
     */
    private boolean _isOpenFlash = true;
    /**
     * Static, so one value is shared by every instance; set by the "formatcode" property.
     */
    public static String formatcode = "";// 用来限定二维码的类型

    /**
     * Applied to both the left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;

    public UMTwoDCode(Context context) {
        super(context);
        // Assigned before constructLayout, which builds every child with it; the field itself is
        // declared further down.
        this.context = context;
        constructLayout();
    }

    public UMTwoDCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        constructLayout();
    }

    /**
     * Children are added bottom to top: preview surface, RelativeLayout, viewfinder overlay, then
     * the torch row, which a FrameLayout draws last and so on top.
     */
    private void constructLayout() {
        rl = new RelativeLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        flp.gravity = Gravity.CENTER;

        surfaceView = new SurfaceView(context);
        surfaceView.setLayoutParams(flp);

        FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        flp2.gravity = Gravity.CENTER;
        rl.setLayoutParams(flp2);

        // These go through the overridden addView(View), which sends SurfaceView, RelativeLayout
        // and ViewfinderView to the frame itself rather than into rl.
        addView(surfaceView);
        addView(rl);

        viewfinderView = new ViewfinderView(context);
        FrameLayout.LayoutParams flp3 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        flp3.gravity = Gravity.CENTER;

        viewfinderView.setLayoutParams(flp3);
        viewfinderView.setBackgroundResource(android.R.color.transparent);

        addView(viewfinderView);

        // 闪光灯开关按钮
        LinearLayout linearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        final ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                UMAttributeHelper.getSize("30"), UMAttributeHelper.getSize("30"));

        linearLayout.addView(imageView, imageParams);
        imageView.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("", "torch_off.png"));
        linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearParams.rightMargin = UMAttributeHelper.getSize("20");
        linearParams.topMargin = UMAttributeHelper.getSize("20");

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_isOpenFlash) {
                    UMDevice.openFlash(args);
                    imageView.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("", "torch_on.png"));
                    _isOpenFlash = false;
                } else {
                    UMDevice.closeFlash(args);
                    imageView.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("", "torch_off.png"));
                    _isOpenFlash = true;
                }
            }
        });
        // The two-argument addView is not overridden, so the torch row goes straight into the
        // frame, not into rl.
        addView(linearLayout, linearParams);

        hasSurface = false;
        // The context must be a UMActivity, or this cast throws ClassCastException. The same
        // activity backs args and is forced to portrait.
        activity = (UMActivity) context;
        args = new UMEventArgs(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // During construction the view is not yet measured, so the width is 0. onResume then
        // installs the surface callback and the camera waits for surfaceCreated.
        onResume();
    }

    @Override
    public void onResume() {
        // w keeps the previous width only to decide whether to log. The preview size is captured
        // only while previewWidth is 0, so later size changes are not picked up.
        int w = previewWidth;
        if (previewWidth == 0) {
            previewWidth = getMeasuredWidth();
            previewHeight = getMeasuredHeight();
        }
        if (w != previewWidth) {
            Log.d(TAG, "onResume:width=" + previewWidth + "\ufffd\ufffdheight=" + previewHeight);
        }
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        if (hasSurface && previewWidth > 0) {
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(UMTwoDCode.this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_NORMAL allows the beep; silent and vibrate modes mute it, while
        // vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

        //延迟启动扫码功能
        new Thread(new Runnable() {

            @Override
            public void run() {
                // After a 2 s wait on a background thread, the decode restart is posted to the UI
                // thread. handler is checked again there because onPause may have cleared it
                // during the wait. Each onResume starts one such thread.
                try {
                    Thread.sleep(2000);
                    if (handler != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (handler != null) {
                                    handler.restartPreviewAndDecode();
                                }
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE; the branches differ only in the log text.
        if (2 == context.getResources().getConfiguration().orientation) {
            Log.d(TAG, "initCamera:Activity orientation is landscape,width=" + previewWidth
                    + ", height=" + previewHeight);
        } else {
            Log.d(TAG, "initCamera:Activity orientation is portrait,width=" + previewWidth
                    + ", height=" + previewHeight);
        }
        // CameraManager is set up statically with the preview size, then its driver opens on this
        // surface. On IOException or RuntimeException the method returns before a handler exists,
        // so no decoding starts.
        try {
            CameraManager.init(context, previewWidth,
                    previewHeight);
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "initCamera:" + e.getMessage());
            return;
        } catch (RuntimeException e) {
            Log.e(TAG, "initCamera:" + e.getMessage());
            return;
        }
        // A handler is created only once; onPause clears it so the next initCamera builds a fresh
        // one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void onPause() {
        // Quits the decode handler and clears it before closing the camera driver.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }

        CameraManager cm = CameraManager.get();
        if (cm != null) {
            cm.closeDriver();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a repeated callback from opening the camera twice. If the width is still
        // 0 here, the camera stays closed until a later onResume finds a width.
        if (!hasSurface) {
            hasSurface = true;
            if (previewWidth == 0) {
                previewWidth = getMeasuredWidth();
                previewHeight = getMeasuredHeight();
            }
            if (previewWidth > 0) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the flag cleared, the next onResume installs the callback again instead of calling
        // initCamera.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    private void initBeepSound() {
        // The player is built only once. If the asset cannot be loaded, mediaPlayer is set back to
        // null and playBeepSoundAndVibrate skips the beep.
        if (playBeep && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file;
            try {
                // openFd returns the asset's descriptor plus its offset and length inside the
                // package, and setDataSource needs all three.
                file = context.getAssets().openFd("beepbeep.ogg");
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Static helper that measures a child with no parent constraint, using FILL_PARENT parameters
     * when the child has none.
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so a positive p.width yields EXACTLY that
        // width and FILL_PARENT or WRAP_CONTENT yield UNSPECIFIED.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // For example, p.height 120 gives EXACTLY 120, while WRAP_CONTENT (-2) or FILL_PARENT (-1)
        // gives UNSPECIFIED 0.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * This overrides View.getHandler: it returns the decode handler, which is null whenever the
     * camera is not running.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    public void setOnDecodeListener(OnDecodeCompletionListener listener) {
        decodeListener = listener;
    }

    /**
     * A barcode has been decoded: store the text, fire the scan success event
     * and notify the decode listener.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   The bitmap passed on to the decode listener.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Null or empty results return before the beep, before any event and before
        // decodeListener.
        if (rawResult == null) {
            return;
        }
        code = rawResult.getText();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        playBeepSoundAndVibrate();
        // bindfield is set through the "bindfield" property; when it is empty, the text is stored
        // under "code" instead.
        String bindfield = args.getString("bindfield", "");
        // Any exception in this block is caught and dropped, so decodeListener below still runs.
        try {
            if (!bindfield.equalsIgnoreCase("")) {
                args.put(bindfield, code);
                this.activity.getUMContext().setValue(bindfield, code);
            } else {
                args.put(UMTwoDCode.CODE, code);
                this.activity.getUMContext().setValue(UMTwoDCode.CODE, code);
            }
            // 数据绑定
            this.activity.dataBinding();
            Intent intent = new Intent();
            intent.putExtra(UMTwoDCode.CODE, code);
            if (hastoast) {
                Toast.makeText(activity, "success", Toast.LENGTH_LONG).show();
            }
            // The result intent carries the text under the "code" extra.
            UMTwoDCode.this.activity.setResult(32142, intent);
            // Fires "onscansuccess" through mControl; the listener registered in setProperty runs
            // the configured action string.
            UMTwoDCode.this.mControl.onEvent("onscansuccess", UMTwoDCode.this, args);
            // onResume calls initCamera again when a surface and width exist, and starts another
            // delayed restartPreviewAndDecode.
            if (isFrameClose) {
                UMTwoDCode.this.activity.finish();
            } else {
                // restart 二维码
                onResume();
            }
        } catch (Exception e) {

        }

        // Gets the barcode format name, the text and the bitmap; this runs even after finish() has
        // been called.
        if (decodeListener != null) {
            decodeListener.onDecodeCompletion(rawResult.getBarcodeFormat()
                    .toString(), code, barcode);
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * With no measured width, the configuration orientation is used. Otherwise the preview shape
     * decides: 480x800 gives portrait and 800x480 gives landscape.
     */
    public int getOrientation() {
        if (previewWidth == 0) {
            return context.getResources().getConfiguration().orientation;
        } else if (previewWidth > previewHeight) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Receives unmatched properties as well as events, init and setup.
     */
    protected ThirdControl mControl = new ThirdControl(this);
    private Context context;

    @Override
    public void init() {
        mControl.init();

    }

    @Override
    public void setup() {
        mControl.setup();
    }

    @Override
    public void setProperty(String property, final String value) {
        // Frame width and height go to static CameraManager fields, so they affect every instance.
        // Width also requests a layout, while height only invalidates.
        if (property.equalsIgnoreCase("framewidth")) {
            CameraManager.width = UMAttributeHelper.getSize(value);
            viewfinderView.requestLayout();
            viewfinderView.invalidate();
        } else if (property.equalsIgnoreCase("frameheight")) {
            CameraManager.height = UMAttributeHelper.getSize(value);
            viewfinderView.invalidate();
        } else if (property.equalsIgnoreCase("frametext")) {
            viewfinderView.setFrameText(value);
        } else if (property.equalsIgnoreCase("onscansuccess")) {
            // The action is also stored in args under the key "onscannsuccess" as spelled. The
            // listener runs it through ActionProcessor.execView only when it is non-empty.
            args.put("onscannsuccess", value);
            setEvent(property, new OnEventListener() {

                @Override
                public void onEvent(View view, UMEventArgs args) {
                    if (!TextUtils.isEmpty(value)) {
                        ActionProcessor.execView(view, value, args);
                    }
                }
            });
        } else if (property.equalsIgnoreCase("bindfield")) {
            // Read back in handleDecode to choose the key the decoded text is stored under.
            args.put("bindfield", value);
            type_bind = value;
        } else if (property.equalsIgnoreCase("framevisible")) {
            // 解析 visibility
            if (value.equalsIgnoreCase("false")) {
                // Values other than true or false leave the visibility unchanged.
                viewfinderView.setVisibility(INVISIBLE);
            } else if (value.equalsIgnoreCase("true")) {
                viewfinderView.setVisibility(VISIBLE);
            }
        } else if (property.equalsIgnoreCase("frameleft")) {
            // Parsed as plain integers without getSize; a non-numeric value throws
            // NumberFormatException.
            CameraManager.frameleft = Integer.parseInt(value);
        } else if (property.equalsIgnoreCase("frametop")) {
            CameraManager.frametop = Integer.parseInt(value);
        } else if (property.equalsIgnoreCase("frameclose")) {
            if (value.equalsIgnoreCase("true")) {
                isFrameClose = true;
            } else if (value.equalsIgnoreCase("false")) {
                isFrameClose = false;
            }
        } else if (property.equalsIgnoreCase("hastoast")) {
            if (value.equalsIgnoreCase("true")) {
                hastoast = true;
            } else if (value.equalsIgnoreCase("false")) {
                hastoast = false;
            }
        } else if (property.equalsIgnoreCase("bindfield")) {
            args.put("bindfield", value);
        } else if (property.equalsIgnoreCase("formatcode")) {
            //设置扫描的二维码的限定类型
            formatcode = value;
        } else {
            // Any key not listed, including "value", goes to mControl.
            mControl.setProperty(property, value);
        }
    }

    @Override
    public void setProperty(UMAttributeSet attributeset) {
        // setProperty(String) has no "value" branch, so this value also ends up in mControl, which
        // then receives the whole set.
        if (attributeset.containsKey("value")) {
            setProperty("value", attributeset.get("value"));
        }
        mControl.setProperty(attributeset);
    }

    @Override
    public void setEvent(String event, OnEventListener listener) {
        mControl.setEvent(event, listener);
    }

    @Override
    public String getProperty(String key) {
        // Both "code" and "value" return the last decoded text, which is "" before any scan.
        if (key.equalsIgnoreCase(CODE)) {
            return code;
        } else if (key.equalsIgnoreCase("value")) {
            return code;
        }
        return mControl.getProperty(key);
    }

    @Override
    public void addView(View child) {
        // Only the three layer types go into the frame; any other child is placed into rl above
        // the preview.
        if (child instanceof SurfaceView || child instanceof ViewfinderView
                || child instanceof RelativeLayout) {
            super.addView(child);
        } else {
            rl.addView(child);
        }
    }

    @Override
    public String getAllProperty() {
        // Returns mControl's toString() text.
        return mControl.toString();
    }
}
