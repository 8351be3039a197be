/*
 * Hosts a finger-drawing panel. A row of colour swatches sets the stroke colour of a shared Paint,
 * and an ImageView shows alterBitmap, which strokes are drawn onto. The bitmap is either a copy of
 * a source image given through setBitmap or the "src" property, or a window-sized white bitmap
 * created lazily on the first stroke. onTouch routes touches by finger count: one finger draws
 * lines, two fingers pan the panel by changing its margins, and a three-finger upward swipe
 * redraws the source image. The result can be written out as JPEG or PNG through the two
 * saveToFile methods.
 */
package com.galnovex.uap.um.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class DrawLayoutOld extends LinearLayout implements UMControl, View.OnTouchListener  {

	private ImageView drawPanel = null;
	private int winwidth = 2000;
	private int winheight = 2000;
	private Activity mCtx = null;
	private LinearLayout colorPanel = null;
	private LinearLayout space = null;

	private int space_width = 1000;
	private int space_height = 1000;
	
	Bitmap alterBitmap = null;
	Bitmap src = null;
	int width = 0;
	int height = 0;

	private boolean isScreenSize = false;

	public DrawLayoutOld(Activity ctx) 
	{
		super(ctx);

		mCtx = ctx;
		// The window size is read once here and used only by stuffWhite, so a later rotation does
		// not change the size of the blank canvas.
		winwidth = mCtx.getWindowManager().getDefaultDisplay().getWidth();
		winheight = mCtx.getWindowManager().getDefaultDisplay().getHeight();

		this.setOrientation(LinearLayout.VERTICAL);

		colorPanel = new LinearLayout(ctx);
		colorPanel.setOrientation(LinearLayout.HORIZONTAL);
		colorPanel.setBackgroundColor(Color.DKGRAY);

		// Each call appends one clickable square to colorPanel, so the order of these calls is the
		// left-to-right order of the swatches.
		createColorPanel(ctx, Color.RED);
		createColorPanel(ctx, Color.BLUE);
		createColorPanel(ctx, Color.GREEN);
		createColorPanel(ctx, Color.BLACK);
		createColorPanel(ctx, Color.WHITE);
		createColorPanel(ctx, Color.GRAY);
		createColorPanel(ctx, Color.YELLOW);
		createColorPanel(ctx, Color.CYAN);
		createColorPanel(ctx, Color.MAGENTA);
		createColorPanel(ctx, Color.LTGRAY);
		createColorPanel(ctx, Color.DKGRAY);
		
		this.addView(colorPanel, LinearLayout.LayoutParams.MATCH_PARENT, UMAttributeHelper.getPx2dpInt(30));
		
		space = new LinearLayout(ctx);
		this.addView(space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		drawPanel = new ImageView(mCtx);
		
		// With a null argument this only records src as null and returns, so no bitmap or canvas
		// exists yet; getCanvas creates a white one on the first stroke.
		setBitmap(null);


		drawPanel.setScaleType(ImageView.ScaleType.FIT_XY);

		space.addView(drawPanel);

		this.setBackgroundColor(Color.WHITE); 

		drawPanel.setOnTouchListener(this);

		// paint is created after the swatches, but their click listeners only read it on click,
		// which happens after the constructor has finished.
		paint = new Paint();  // 创建画笔
		paint.setColor(Color.RED);  // 设置颜色为红色
		paint.setStrokeWidth(UMAttributeHelper.getPx2dp((float)3.0));
	}

	public void resetBitmap() {
	    
        setBitmap(src);
    
	}
	
	/**
	 * Draws b into a new mutable ARGB_8888 bitmap of the same size, so strokes change alterBitmap
	 * and never src, and resetBitmap can redraw the untouched image later.
	 */
	public void setBitmap(Bitmap b) {
	    src = b;
	    
	    
	    // A null bitmap leaves the current canvas, panel size and width/height unchanged.
	    if (b == null) {
	        
	        return;
	    }
            width = src.getWidth();
            height = src.getHeight();
        
        
        // Sizing the panel to the bitmap's exact pixel size makes FIT_XY a 1:1 mapping, so touch
        // coordinates on the panel are also bitmap coordinates for drawLine.
        drawPanel.setLayoutParams(
                new LinearLayout.LayoutParams(width, height)
                );
        
        drawPanel.requestLayout();
	    
	    alterBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
	    Canvas canvas = new Canvas(alterBitmap);// 创建一个相同大小的画布
        canvas.drawBitmap(src, 0, 0, paint);// 将桌布绘制上去(0,0)坐标开始
        
        setCanvas(canvas);
        
        drawPanel.setImageBitmap(alterBitmap);
	}
	
	/**
	 * Replaces the drawing with a white bitmap of the window's size. width and height are not
	 * updated here, so panning keeps clamping with the last image's size, or 0 if no image was
	 * set.
	 */
	public void stuffWhite() {
	
		drawPanel.setLayoutParams(
				new LinearLayout.LayoutParams(winwidth, winheight)
				);

		 alterBitmap = Bitmap.createBitmap( winwidth, winheight, Bitmap.Config.ARGB_8888 );
		 Canvas canvas = new Canvas(alterBitmap);// 创建一个相同大小的画布

		 canvas.drawColor(Color.WHITE);

		 setCanvas(canvas);
		 
		 drawPanel.setImageBitmap(alterBitmap);
	}


	private Canvas mCurrentCanvas; 
	
	private void setCanvas(Canvas c)
	{
		
		mCurrentCanvas = c;
		
	}
	
	private void createColorPanel(Context ctx, int color)
	{
		int heightNum = UMAttributeHelper.getPx2dpInt(30);

		LinearLayout llay = new LinearLayout(ctx);
		llay.setLayoutParams(new LinearLayout.LayoutParams(heightNum, heightNum));
		llay.setBackgroundColor(color);
		llay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					paint.setColor(color);
			}
		});
		
		colorPanel.addView(llay);
		
	}
	
	
	@Override
	public void setProperty(String attr, String value) {
		
		if (attr.equalsIgnoreCase("src"))
		{
			Bitmap b = BitmapUtil.getBitmap(value, this.getContext());
			if (b != null) {
			    setBitmap(b);
			}
		}
		else
		{
			mControl.setProperty(attr, value);
		}
		
	}

	@Override
	public void setEvent(String event, OnEventListener ev) {
		mControl.setEvent(event, ev);
		
	}

	@Override
	public void init() {
		mControl.init();
		
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	protected ThirdControl mControl = new ThirdControl(this);

	@Override
	public String getProperty(String propName) {
		return mControl.getProperty(propName);
	}

	@Override
	public void setProperty(UMAttributeSet attr) {
		mControl.setProperty(attr);
	}
	

	private Paint paint;  // 声明画笔
	
	
	// 记录开始触摸点的X/Y坐标
	private float downx = 0;
	private float downy = 0;
	
	private float upx = 0;
	private float upy = 0;

	
	
	/**
	 * Lazily creates the white canvas when no image has been set, so a stroke always has a target.
	 */
	protected Canvas getCanvas()
	{
		if (mCurrentCanvas == null) {
			stuffWhite();
		}
		return mCurrentCanvas;
	}


	/**
	 * Caches the size of the space container for the pan limits in onTwoTouch; until a draw has
	 * run, both values stay at 1000.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (space != null) {
			space_width = space.getWidth();
			space_height = space.getHeight();
		}
	}
	
	


	
	/**
	 * Number of move events still to be ignored before a stroke draws. It starts at 6, and is set
	 * to 5 when a finger lifts or a two- or three-finger touch is seen, so a new stroke only
	 * starts drawing after that many moves.
	 */
	int startSwitch = 6;

	/**
	 * Pointer counts other than one to three fall back to the one-finger drawing handler.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch( event.getPointerCount() )//获得当前触摸点个数
		{
		case 1: //函数用于单点拖动
			return onOneTouch(v, event); 
		case 2: //两点拖动画板
			startSwitch = 5;
			return onTwoTouch(v, event); //设置两个触摸点的触屏事件
		case 3: //三点上滑重置画板
			startSwitch = 5;
			return on3Touch(v, event); //设置三个触摸点的触屏事件
		}

		return onOneTouch(v, event);
	}

	private boolean on3Touch(View v, MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch(action)
		{
		case MotionEvent.ACTION_DOWN://按下
		{
			downx = x;
			downy = y;
			break;

		}

		case MotionEvent.ACTION_MOVE: // 正在移动
		{
			float dx = x - downx;
			
			// Measures the swipe from downx/downy, which the one-finger handler keeps moving to
			// the last point. For example, a start at (200, 500) and a move to (210, 380) gives dx
			// 10 and dy -120, which resets the board; a move to (250, 380) does not, because dx is
			// 50.
			if (dx > -30 && dx < 30 && (y - downy) < -100)
			{
				Toast.makeText(mCtx, "重置画板", Toast.LENGTH_SHORT).show();
				resetBitmap();
				return false;
			}
			
			break;
		}
		// 抬起事件：
		case MotionEvent.ACTION_UP: // 弹起 
		{

			break;
		}
		}
		
		return true;
	}

	private boolean onTwoTouch(View v, MotionEvent event) {
		
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch(action)
		{
		case MotionEvent.ACTION_DOWN://按下
		{
			

			downx = x;
			downy = y;
			break;

		}

		case MotionEvent.ACTION_MOVE: // 正在移动
		{
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)drawPanel.getLayoutParams();
			
			
			Log.w("sss", ""+(x-downx));
			// The new margin is the old margin plus the finger's movement since the last event, so
			// the panel follows the finger.
			int xx = (int)(p.leftMargin+x-downx);
			int yy = (int)(p.topMargin+y-downy);
			// Keeps the panel covering the space: the margin stays between space_width-width and
			// 0. For example, with a space width of 1000 and an image width of 1500, xx is held in
			// [-500, 0]. With an image width of 800, the lower bound is 200, and the following
			// check then forces xx to 0.
			if (xx < space_width-width) {
				xx = space_width-width;
			}
			if (xx > 0) xx = 0;
				
			if (yy < space_height-height) {
				yy = space_height-height;
			}
			if (yy > 0) yy = 0;
				
			
			p.leftMargin = xx;
			p.topMargin = yy;
			
			drawPanel.requestLayout();

			break;
		}
		// 抬起事件：
		case MotionEvent.ACTION_UP: // 弹起 
		{

			break;
		}
		}
		
		return true;
	}
	
	private boolean onOneTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch(action)
		{
		case MotionEvent.ACTION_DOWN://按下
		{

			downx = x;
			downy = y;
			break;

		}

		case MotionEvent.ACTION_MOVE: // 正在移动
		{
			upx = x;
			upy = y;

			// Skipped moves still update downx/downy below, so the first line that is drawn starts
			// from the latest point and not from a stale one.
			if (startSwitch > 0) {
				startSwitch--;
			} else {
				// Each move draws only the segment from the previous point, and the end point
				// becomes the next start, so a stroke is a chain of short lines.
				getCanvas().drawLine(downx, downy, upx, upy, paint);  // 画线
				drawPanel.invalidate();
			}
			
			
			
			//更新坐标值
			downx = upx;
			downy = upy;
			break;
		}
		// 抬起事件：
		case MotionEvent.ACTION_UP: // 弹起 
		{
			startSwitch = 5;
			break;
		}
		}


		return true;
		
	}

	public Bitmap getBitmap() {
		return alterBitmap;
	}
	
/**
 * Writes a JPEG at quality 75 to a new app-private file named temp plus Common.genericId() plus
 * .jpg. It returns the absolute path of that same file, which getFileStreamPath resolves from the
 * same name.
 */
public String saveToFile( UMActivity activity ) throws IOException {
		File jpgFile = null ;
		String filename = "temp" + Common.genericId() + ".jpg";
		jpgFile = activity.getFileStreamPath(filename);
		OutputStream fs = null ;
		fs = activity.openFileOutput(filename, Context.MODE_PRIVATE);
		alterBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fs);
		fs.close();

		return jpgFile.getAbsolutePath();
		
			
	}
	
	/**
	 * Writes lossless PNG to a stream that the caller supplies and still owns, since the stream is
	 * not closed here; the method returns "success" without checking the result of compress.
	 */
	public String saveToFile( OutputStream fs )  {
		alterBitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
		return "success";
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
		
	}
	
	
}
