/*
 * A camera preview surface that opens the shared CameraInterface singleton on a background thread
 * when its surface is created, starts the preview in cameraHasOpened, and stops the camera when
 * the surface is destroyed. Touch drives zoom and focus: pinch and double tap change the zoom on
 * mParams, and lifting a finger triggers autofocus. Both zoom paths depend on mParams, which is
 * set by setParams. Property calls either take a picture, toggle continuous mode or set the shared
 * compression ratio, and pass everything else to a ThirdControl wrapper. setArgs records a
 * captured file path, hands it to the binder's data collection and fires oncomplete with the
 * accumulated path list.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnovex.uap.um.Camera.CameraDisplayUtil;
import com.galnovex.uap.um.Camera.CameraInterface;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMCameraBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;

public class UMCamera1 extends SurfaceView implements SurfaceHolder.Callback,
		CameraInterface.CamOpenOverCallback,UMControl,IBindingAble{
	SurfaceHolder mSurfaceHolder;
	Context mContext;
	private ScaleGestureDetector mScaleDetector;
	private float mScaleFactor = 1.0f;
	private Matrix mMatrix = new Matrix();
	private Camera.Parameters mParams;
	/**
	 * Each double tap adds 2 to the current zoom, capped at 10 (zoom 9 gives 11, then 10), and
	 * restarts the camera with the new parameters. Once zoom has reached the maximum, the zoom on
	 * the parameters is set back to start.
	 */
	private GestureDetector detector = new GestureDetector(null, new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// No zoom before the camera has started its preview and handed over its parameters.
			if (mParams == null) {
				return false;
			}
			if (mParams.getZoom() < mParams.getMaxZoom()) {
				int toZoom = mParams.getZoom() + 2;
				toZoom = toZoom > 10 ? 10 : toZoom;
				mParams.setZoom(toZoom);
				CameraInterface.getInstance().resart(mParams);
			}else{
				mParams.setZoom(start);
			}

			return true;
		}
	});
	/**
	 * Zoom level the parameters had when setParams was last called.
	 */
	private int start = 0;
	private static final String TAG = "yangl";
	CameraInterface mCameraInterface;
	/**
	 * Static, so one value is shared by every instance; it is set through the compressionRatio
	 * property.
	 */
	public static float compressionRatio = 1.0f;//Default compression ratio
	/** UM容器控件 */
	protected ThirdControl mControl = new ThirdControl(this);
	/**
	 * When false, each new capture path replaces the earlier ones in list; when true, the paths
	 * accumulate.
	 */
	private boolean iscontinuous = false;	
	private String binderValue;
	private ArrayList<String> list = new ArrayList<String>(); 

	public UMCamera1(Context context) {
		this(context, null);
	}

	public UMCamera1(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSurfaceHolder = getHolder();
		mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());	
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering this view as the callback ties the camera's open, focus and stop steps to
		// the surface lifecycle.
		mSurfaceHolder.addCallback(this);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated...");
		// This view is passed as the CamOpenOverCallback, and its cameraHasOpened method starts
		// the preview.
		new Thread() {
			public void run() {
				CameraInterface.getInstance().doOpenCamera(UMCamera1.this);
			}
		}.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		CameraInterface.getInstance().autoFours();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed...");
		CameraInterface.getInstance().doStopCamera();		
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();
			// The factor is clamped to the range 0.1 to 5.0 and maps to a zoom of (int)(factor*2):
			// 1.0 gives 2, 2.7 gives 5, 0.4 gives 0 and 5.0 gives 10.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			Log.v(TAG, "in onScale, scale factor = " + mScaleFactor);
			mMatrix.setScale(mScaleFactor, mScaleFactor);
			int zoom = (int) (mScaleFactor * 2);
			mParams.setZoom(zoom);
			CameraInterface.getInstance().resart(mParams);
			return true;
		}
	}
	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	public Context getmContext() {
		return mContext;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event. Returning true keeps the rest of each gesture coming to
		// this view.
		mScaleDetector.onTouchEvent(event);
		detector.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP){
			CameraInterface.getInstance().autoFours();
		}
		return true;
	}	
	
	/**
	 * Also records the current zoom in start, which double tap later falls back to.
	 */
	public void setParams(Camera.Parameters params){
		mParams = params;
        start = mParams.getZoom();		
	}
	/**
	 * Taking photo
	 */
	public void takephoto(){
		CameraInterface.getInstance().doTakePicture();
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
	public void setProperty(String name, String value) {
		// Names are compared case-insensitively, and takepicture ignores its value. parseBoolean
		// yields false for anything but "true", and parseFloat throws NumberFormatException on
		// non-numeric text.
		if(name.equalsIgnoreCase("takepicture"))
		{			
			takephoto();
		}else if(name.equalsIgnoreCase("iscontinuous")){
			iscontinuous = Boolean.parseBoolean(value);
		}else if(name.equalsIgnoreCase("compressionRatio")){
			compressionRatio = Float.parseFloat(value);
		}
		else{
			mControl.setProperty(name, value);		
		}				
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		return mControl.getProperty(name);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void cameraHasOpened() {
		float previewRate = CameraDisplayUtil.getScreenRate(mContext);//Get proportional screen
		CameraInterface.getInstance().doStartPreview(this, previewRate,0);		
	}
	

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMCameraBinder.class);
	}

	@Override
	public IBinder getBinder(boolean needinit) {
		return mControl.getBinder(this, UMCameraBinder.class,needinit);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);		
	}
	/**
	 * The path is stored before the event is built, so "result" already includes it, for example
	 * [{"a.jpg"}]. The cast requires the view's context to be a UMActivity.
	 */
	public void setArgs(String path){
		setJpgfileStr(path);
		collectData(path);
		UMEventArgs args = new UMEventArgs((UMActivity) mContext);	
		args.put("result", getJpgfileStr());
		mControl.onEvent("oncomplete", this, args);		
	}
	
	private void collectData(String arg){
		IBinder binderObject = this.getBinder();
		// Data is collected only when a binder exists and reports auto-collect. A null path is
		// sent as "null".
		if (binderObject != null && binderObject.isAutoCollect()) {
			binderObject.dataCollect(""+arg);
		}			
	}	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		CameraInterface.getInstance().onConfiguration(newConfig);
		super.onConfigurationChanged(newConfig);
	}
    public String getBinderValue() {
		return binderValue;
	}

	public String getJpgfileStr() {
		return list.toString();
	}
	public void setJpgfileStr(String path) {
		this.binderValue = path;
		// A path such as /x/a.jpg is stored as {"/x/a.jpg"}. removeAll(list) empties the list
		// unless continuous mode is on.
		String s="{\""+path+"\"}";
		if(!iscontinuous)
			list.removeAll(list);
		list.add(s);
	}	
}
