/*
 * A custom view that draws a horizontal track with a round thumb that follows the finger. The
 * touch listener records x and y on every event but redraws only on a move inside a band around
 * the track. onDraw draws a gray line over the whole track, a black line up to x, and a thumb
 * bitmap made round by toRoundBitmap and centred at x. Sizes and max come from static fields
 * shared by all instances.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.uap.um.util.BitmapUtil;

public class UMSeekbar2 extends View {
	
	private Context mContext = null;
	/**
	 * The public fields are static, so size and max are shared by every instance.
	 */
	public static float max = 100;
	/**
	 * x starts equal to radious, so the thumb first appears at the left end of the track.
	 */
	private float x = 18;
	private float y = 100;
	private float radious = 18;
	public static float distance = 1;
	public static float height = 36;
	public static float width = 200;

	public UMSeekbar2(Context context) {

		super(context);
		init(context);

	}

	public UMSeekbar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UMSeekbar2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public void init(Context context)
	{
		this.mContext = context;


		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				x = event.getX();
				y = event.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:


					
					break;
				case MotionEvent.ACTION_UP:

					
					break;
				case MotionEvent.ACTION_MOVE:

					// With defaults (height 36, width 200, radious 18), a move redraws only for 18
					// < x < 182 and -15 < y < 51, which keeps the thumb on the track.
					if(y<height+15 && y>-15 && x>radious && x<width-radious)


						invalidate();

					break;

				default:
					break;
				}

				return true;
			}});

	}
	
	
	public void setMax(float max)
	{
		this.max=max;
		// Pixels per unit of max: width 200 and max 100 give 2.
		distance =  width / this.max;
	}
	
	  @Override

	    protected void onDraw(Canvas canvas)

	    {

	        super.onDraw(canvas);
	        // The thumb's radius follows the static height on each draw, so a changed height takes
	        // effect on the next redraw.
	        radious = height/2;

	        // 清除原来的画布

	        canvas.drawARGB(0, 0, 0, 0);

	        // 创建一个画笔

	        Paint blackpaint = new Paint();
	        Paint graypaint = new Paint();

	        // 画笔黑色

	        blackpaint.setColor(Color.BLACK);
	        graypaint.setColor(Color.GRAY);
	        // 画笔的宽度

	        blackpaint.setStrokeWidth((float)2);
	        graypaint.setStrokeWidth((float)2);

	        // The thumb image is loaded and rounded again on every draw.
	        Bitmap bmp = toRoundBitmap(BitmapUtil.getBitmapFromSrc("com.galnovex.uap.um.drawable", "right_item_press.png"));
	        
	        canvas.drawLine(radious , radious-1, width-radious , radious-1, graypaint);
	        canvas.drawLine(radious , radious-1, x , radious-1, blackpaint);

	        canvas.drawBitmap(bmp, x-radious, 0, blackpaint);
	        

	    }
	 /**
	  * Scales the bitmap to a square with sides of twice radious, clears it, draws a rounded rect
	  * whose corner radius equals radious (a circle), then uses SRC_IN to draw the source into
	  * that rect, so only the pixels inside the circle remain; a 72 by 72 source with radious 18
	  * becomes 36 by 36.
	  */
	 public Bitmap toRoundBitmap(Bitmap bitmap) {
	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        
	        float Cscaling = radious*2 / width;
	        float Fscaling = radious*2 / height;
	        Matrix matrix = new Matrix();
	        matrix.postScale(Cscaling, Fscaling);
	        
	        Bitmap scalebitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	        
	        int newwidth = (int)(radious*2);
	        int newhieght = (int)(radious*2);
	        
	        Canvas canvas = new Canvas(scalebitmap);
	 
	        final int color = 0xff424242;
	        final Paint paint = new Paint();
	        final Rect rect = new Rect(0, 0, newwidth, newhieght);
	        final RectF rectF = new RectF(rect);
	 
	        final float roundPx = radious;
	 
	        paint.setAntiAlias(true);
	        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	        paint.setColor(color);
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	 
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, null, rect, paint);
	 
	        return scalebitmap;
	    }
}
