/*
 * A SeekBar driven by string keys: setProperty reads value, max, min, step and image keys and
 * hands every key to the ThirdControl in mControl, which also handles events, properties and
 * binding. While the user drags, the change listener keeps progress at or above min, fires
 * SEEKBAR_CHANGE and writes the value into a label inside a popup. onTouchEvent shows that popup
 * on press and dismisses it on release, and onDraw moves it over the thumb. On release, progress
 * snaps down to a multiple of step and SEEKBAR_END fires. A max below 20 is multiplied by SCALING
 * and sets islittle, so "value" reads and writes are scaled to match.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMSeekBarBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMSeekBar extends SeekBar implements UMControl, IBindingAble {
	public static final String SEEKBAR_CHANGE = "onseekbarchange";
	public static final String SEEKBAR_START = "onstarttrackingtouch";
	public static final String SEEKBAR_END = "onchange";
	private int mValue = 0;
	private int max = 100;
	private float step = 1;
	ThirdControl mControl;
	private final int mThumbWidth = 25;
	private boolean dis=false;
	private String hasDisColor = null;
	private String hasDisImg = null;
	private String hasImg = null;
	private String hasColor = null;
	
	private LinearLayout mView;
	private UMLabel mTvProgress;
	private Context mContext;
	private PopupWindow mPopupWindow;
	private int[] mPosition;
	private int minValue=0;
	private final int SCALING = 1000;
	
	private boolean islittle;
	private Bitmap scaleB2=null;
	private Bitmap scaleB1=null;
	
	
	/**
	 * Each constructor builds mControl before initSeek, so it exists before the listener installed
	 * there can call it; the context must be a UMActivity, because initSeek casts it when creating
	 * args.
	 */
	public UMSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mControl = new ThirdControl(this);
		this.islittle=false;
		initSeek(context);
	}

	public UMSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mControl = new ThirdControl(this);
		this.islittle=false;
		initSeek(context);
	}

	public UMSeekBar(Context context) {
		super(context);
		mControl = new ThirdControl(this);
		this.islittle=false;
		initSeek(context);
	}
	
	/**
	 * 设置样式
	 * @param context
	 */
	private void initSeek(Context context)
	{
		this.mContext = context;
		
		mView = new LinearLayout(mContext);
		mView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mView.setBackgroundColor(Color.GRAY);
		mTvProgress = new UMLabel(mContext);
		mView.setGravity(Gravity.CENTER);
		mTvProgress.setLayoutParams(new LinearLayout.LayoutParams((int)(5*mTvProgress.getTextSize()), ViewGroup.LayoutParams.MATCH_PARENT));		
		mTvProgress.setGravity(Gravity.CENTER);
		mTvProgress.setTextColor(Color.WHITE);

		mView.addView(mTvProgress);
		
		// mView has not been laid out yet, so these sizes are 0; onDraw later gives the popup
		// measured sizes through update.
		mPopupWindow = new PopupWindow(mView, mView.getWidth(), mView.getHeight(),
				true);
		mPosition = new int[2];
		args = new UMEventArgs((UMActivity) getContext());
		// 为SeekBar添加进度改变监听器,效果实时现实
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Rounds the last dragged progress down to a multiple of step: step 10 and nowPro
				// 57 give 57/10 = 5.7, then 5, then 50; step 2.5 and nowPro 7 give 2.8, then 2,
				// then 5.
				int newProgress = step > 0 ? (int)((int)(nowPro / step) * step) : nowPro;

				// If less than one step remains before max, progress snaps to max so that max can
				// still be reached: with max 100, step 30 and progress 95, 5 < 30 gives 100
				// instead of 90.
				if((getMax()-getProgress())<step){
					setProgress(getMax());
				}else{
					setProgress(newProgress);
				}
				mControl.onEvent(SEEKBAR_END, UMSeekBar.this, args);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mValue = progress;

				// Saved so onStopTrackingTouch can round the last position.
				nowPro = progress;

				// setProgress(minValue) re-enters this callback with minValue before the rest of
				// this call runs; minValue is compared with raw progress, so with islittle it is
				// in scaled units.
				if(minValue>0){
					if(progress<minValue){
						setProgress(minValue);
					}
				}
				
				// Listeners run before the label text is updated, and they see mValue as the raw
				// progress, not the label value.
				mControl.onEvent(SEEKBAR_CHANGE, UMSeekBar.this, args);
				
				if(step<=0){
					mTvProgress.setText(mValue + "");
				}else{
					// Label shows progress over max; with islittle, both value and max are
					// divided back by 1000, so 2500 of 5000 shows "2/5".
					mValue = progress;
					
					int mrealMax = getMax();
					
					if(islittle){
						mValue = mValue/1000;
						mrealMax = mrealMax/1000;
					}

					mTvProgress.setText(mValue + "/" + mrealMax);
				}
			}
		});
	}
	
	private int nowPro;
	private UMEventArgs args = null;

	/**
	 * While disabled, every touch is refused, so the bar can't be dragged; otherwise the popup
	 * opens at the touch x on press and closes on release, and the SeekBar still handles the
	 * event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!dis){
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:

				this.getLocationOnScreen(mPosition);			
				mPopupWindow.showAsDropDown(this, (int) event.getX(), mPosition[1]);

				break;
			case MotionEvent.ACTION_UP:
				mPopupWindow.dismiss();
				break;
				
			}
			return super.onTouchEvent(event);
		}
		else{
			return false;
		}
	}
								
	@Override
	protected void onDraw(Canvas canvas) {
		// Pixel x of the thumb, multiplied before dividing to keep integer precision: progress 50,
		// width 525, max 100 give 50*500/100 = 250.
		int thum_x= 	(getProgress() * (getWidth() - mThumbWidth) / getMax());
		super.onDraw(canvas);

		if (mPopupWindow!=null) {
			try {
			this.getLocationOnScreen(mPosition);
			
			// Puts the popup one bar height above the bar's top edge on screen.
			int realpositionY=mPosition[1]- this.getHeight();
			
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
			
			// Centres the popup's measured width over the thumb, shifted 12 pixels; any exception
			// here is swallowed and the popup stays where it was.
			mPopupWindow.update(mPosition[0] + thum_x - getViewWidth(mView) / 2 + 12, realpositionY,
					getViewWidth(mView), getViewHeight(mView));
			
            // mPosition is read fresh from getLocationOnScreen at the start of each draw, so these
            // adjusted values last only until the next draw.
            mPosition[0]= mPosition[0]+thum_x - getViewWidth(mView) / 2 + 12;
            mPosition[1]= mPosition[1]- this.getHeight();
			}catch(Exception e) {
			}
		}

	}
	
	/**
	 * 获取View的宽度值根据测量
	 * @param view
	 * @return int
	 */
	private int getViewWidth (View view){
		// UNSPECIFIED specs give the label's natural size; the label's width is fixed at five
		// times its text size in initSeek.
		int w = MeasureSpec.makeMeasureSpec(0,
		MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
			MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredWidth();
	}
	
	
	/**
	 * 获取View的高度值根据测量
	 * @param view
	 * @return int
	 */
	private int getViewHeight (View view){
		int w = MeasureSpec.makeMeasureSpec(0,
			MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
			MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}
	
	@Override
	public void init() {
		mControl.init();
	}
	@Override
	public void setup() {
		mControl.setup();
	}
	
	/**
	 * Static, so shared by every UMSeekBar: "height" writes thumb, and that size is used only for
	 * thumb images set afterwards.
	 */
	private static int barw=225;
	private static int barh=5;
	private static int thumb=36;
	Bitmap progressBitmap=null;
	Bitmap rateBitmap=null;
	@Override
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase("value")) {
			mValue = Integer.parseInt(value);
			// With islittle the value is multiplied back up, so max must be set before value:
			// after max "5", value "2" gives progress 2000 of 5000, but set first it gives
			// progress 2.
			setProgress(islittle ? mValue * SCALING : mValue);
		} else if (key.equalsIgnoreCase("max")) {
			max = Integer.parseInt(value);
			// A small max such as "5" becomes 5000, which lets drags land between whole displayed
			// units.
			if(max<20){
				max=max*SCALING;
				this.islittle=true;
			}
			setMax(max);
		} else if (key.equalsIgnoreCase("min")) {
			minValue=Integer.parseInt(value);
		} else if(key.equalsIgnoreCase("step")){
			// step is in raw progress units, so with islittle a step of 1 is one thousandth of a
			// displayed unit; a step above max is cut down to max.
			step = Float.parseFloat(value);
			// A step of 0 or below is kept as given; the label then shows raw progress and
			// onStopTrackingTouch keeps the released position.
			if (step<=0){
				return ;
			}else if(step>max){
				step = max;
			}
			
		}else if(key.equalsIgnoreCase("progress-image")){ 
			
			// The progress and rate images are each scaled to barw by barh, and the drawable is
			// rebuilt only once both exist, so they can arrive in either order; scaleB1 becomes
			// the background layer and scaleB2 the progress layer.
			int imageResId =
					BitmapUtil.getImageResourceIDByImageFileName(this.getContext(),value);
			progressBitmap= BitmapFactory.decodeResource(this.getResources(), imageResId);
			scaleB1=scaleBitmap(progressBitmap,barw,barh);
			if(scaleB2!=null){
				Drawable drawable=buildSeekBarDrawables(new Bitmap[]{scaleB1,scaleB2});
				setProgressDrawable(drawable);
			}
			}else if(key.equalsIgnoreCase("rate-image")){ 
				int imageResId =
						BitmapUtil.getImageResourceIDByImageFileName(this.getContext(),value);
				rateBitmap= BitmapFactory.decodeResource(this.getResources(), imageResId);
				scaleB2=scaleBitmap(rateBitmap,barw,barh);
				if(scaleB1!=null){
					Drawable drawable=buildSeekBarDrawables(new Bitmap[]{scaleB1,scaleB2});
					setProgressDrawable(drawable);
				}
			}else if(key.equalsIgnoreCase("thumb-image")){
						int imageResId =
								BitmapUtil.getImageResourceIDByImageFileName(this.getContext(),value);
						Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), imageResId);
						Bitmap thumbBitmapScaled = scaleBitmap(thumbBitmap, thumb, thumb);
						BitmapDrawable thumbdra=new BitmapDrawable(thumbBitmapScaled);
						this.setThumb(thumbdra);
			}
		else if (key.equals("height")) {	
			thumb=Integer.parseInt(value);
		}
		
		// Every key, handled above or not, is also passed on to mControl.
		mControl.setProperty(key, value);
	}
	
	
	
	@Override
	public void setProperty(UMAttributeSet value) {
		
		// Background strings are only stored here and applied when the same set holds "disabled";
		// they persist, so a later set with just "disabled" reuses them.
		if (value.containsKey("background-image-dis")) {
			hasDisImg = new String(value.get("background-image-dis"));
		}
		if (value.containsKey("background-color-dis")) {
			hasDisColor = new String(value.get("background-color-dis"));
		}
		if (value.containsKey("background")) {
			hasColor = new String(value.get("background"));
		}
		
		if (value.containsKey("background-image")) {
            hasImg = new String(value.get("background-image"));
           
		}
		
		if (value.containsKey("disabled")) {
			if (value.get("disabled").equalsIgnoreCase("disabled")) {
				dis=true;	
				
				// Both calls replace the whole background, so the one applied last wins: when
				// disabled the colour overrides the image, and when enabled the image overrides
				// the colour.
				if (hasDisImg != null) {	
					int resid=BitmapUtil.getImageResourceIDByImageFileName(this.getContext(),hasDisImg);
					setBackgroundResource(resid);	
                }
				
				if (hasDisColor != null) {	
					
					setBackgroundColor(Color.parseColor(hasDisColor));
				}
				
			} else {					
				
				dis=false;
				if (hasColor != null) {	
					
					setBackgroundColor(Color.parseColor(hasColor));
				}

					
                if (hasImg != null) {	
                	
                	int resid=BitmapUtil.getImageResourceIDByImageFileName(this.getContext(),hasImg);
					setBackgroundResource(resid);
			
                }
				
			}
			
		}
		
		mControl.setProperty(value);
	}
	
	
	/**
	 * Scales each axis on its own, so the result is exactly newWidth by newHeight: 450 by 10
	 * scaled to 225 by 5 uses factors 0.5 and 0.5.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
 
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / w, (float) newHeight / h);
        Bitmap resizedbitmap = Bitmap.createBitmap(bitmap, 0, 0, w  , h, matrix, true);
        return resizedbitmap;
    }
	
	
	/**
	 * Builds a two-layer drawable: a rounded-rect background with the first bitmap repeated across
	 * and clamped vertically, and the second bitmap wrapped in a ClipDrawable that shows from the
	 * left.
	 */
	private Drawable buildSeekBarDrawables(Bitmap[] bitmaps) {
	     	 int[] ids = {
	                     android.R.id.background,
	                     android.R.id.progress
	             };
	     	  float roundness=5;
	         float[] roundnessArray = {roundness, roundness, roundness, roundness,
	                 roundness, roundness, roundness, roundness};
	         Drawable[] drawables = new Drawable[ids.length];
	         for (int index = 0; index < ids.length; index++) {
	             RoundRectShape shape = new RoundRectShape(roundnessArray, null, null);
	             ShapeDrawable drawable = new ShapeDrawable(shape);
	             BitmapShader bitmapShader = new BitmapShader(bitmaps[index], Shader.TileMode.REPEAT,
	                     Shader.TileMode.CLAMP);
	             drawable.getPaint().setShader(bitmapShader);
	             ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT,
	                     ClipDrawable.HORIZONTAL);
	             if (index == 0) {
	                 drawables[index] = drawable;
	             } else {
	                 drawables[index] = clipDrawable;
	             }
	         }
	         LayerDrawable drawable = new LayerDrawable(drawables);
	         // ProgressBar finds the layer with android.R.id.progress and sets its clip level from
	         // progress, so only that fraction of the second bitmap shows.
	         for (int i = 0; i < ids.length; i++) {
	             drawable.setId(i, ids[i]);
	         }
	         return drawable;
	     }


	@Override
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("value")) {
			if(this.islittle){
				// Scaled values are truncated back by integer division: progress 2500 returns "2".
				return String.valueOf(getProgress()/SCALING);
		   }else{
		  return String.valueOf(getProgress());
		   }
		} else if (key.equalsIgnoreCase("max")) {
			return String.valueOf(getMax());

		} else if (key.equalsIgnoreCase("step")) {
			return String.valueOf(step);

		} else if (key.equalsIgnoreCase("min")) {
			return String.valueOf(minValue);

		} else if (key.equalsIgnoreCase("disabled")) {
			// Returns "true" or "false", while setProperty only treats the word "disabled" as
			// disabling.
			if(this.dis)
			{
				return "true";
			}else{
				return "false";
			}

		}
		return mControl.getProperty(key);
	}
	@Override
	public void setEvent(String eventKey, OnEventListener listener) {
		mControl.setEvent(eventKey, listener);
	}
	@Override
	public String getAllProperty() {
		// All properties come from mControl's string form, not from the fields of this class.
		return mControl.toString();
	}
	
	/**
	 * 获取自定义Binder
	 * 
	 * @return IBinder
	 */
	@Override
	public IBinder getBinder(boolean actionSet) {
		return mControl.getBinder(this, UMSeekBarBinder.class, actionSet);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMSeekBarBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}
}
