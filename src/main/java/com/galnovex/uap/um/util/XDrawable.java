/*
 * A Drawable that paints a background and borders onto the canvas it is given. The background is a
 * solid color, a bitmap, or another Drawable rendered into a bitmap. Whichever of
 * setBackgroundColor, setBackgroundBitmap or setGradientDrawable was called last decides which
 * source is used. When radius is positive, draw clips the background to a rounded rectangle and
 * strokes a single border ring. When radius is zero or less, drawRect paints four side borders,
 * each in its own width and color. The shared mPaint keeps the color, style and shader that draw
 * leaves on it, so one draw can affect the next.
 */
package com.galnovex.uap.um.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;

public class XDrawable extends Drawable {

	private static final String TAG = "XDrawable";
	/**
	 * Shared by draw and the helpers it calls. The rounded bitmap branch of draw swaps it for a
	 * new Paint, so an alpha or color filter set earlier does not carry past that draw.
	 */
	private Paint mPaint;
	private Bitmap mBackgroundBitmap = null;
	private int mBackgroundColor = Color.TRANSPARENT;
	/**
	 * True selects the solid-color branches of draw and false selects the bitmap or drawable
	 * branches. Each background setter sets or clears it.
	 */
	private boolean isBackgroundColor = true;
	private Drawable mGradientDrawable = null;
	/**
	 * Side widths and colors are used in full by drawRect only. In rounded mode only the top and
	 * bottom widths and the top color are read.
	 */
	private int left_width = 0;
	private int right_width = 0;
	private int top_width = 0;
	private int bottom_width = 0;
	private int left_color = Color.TRANSPARENT;
	private int right_color = Color.TRANSPARENT;
	private int top_color = Color.TRANSPARENT;
	private int bottom_color = Color.TRANSPARENT;
	private int radius = 0;
	private int broder_width = 1;//边框默认1px
	/**
	 * Read only as the fill color of the outer rounded rectangle in drawRoundAndBgColor.
	 */
	private int broder_color = Color.TRANSPARENT;

	public XDrawable() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFFFFFF00);
		mPaint.setStrokeWidth(1);
	}
	
	public int getColor() {
		return mPaint.getColor();
	}
	
	public void setColor(int color) {
		mPaint.setColor(color);
	}
	
	@Override
	public void draw(Canvas canvas) {
		RectF rectF;
		Bitmap bitmap;
		Canvas canvas2;
		Rect rect2;
		// Sizes come from the canvas, not from getBounds, so the whole canvas is painted.
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int radius = getRadius();
		// Read before the top-color step below may overwrite the field. The check after it
		// therefore sees the old width, and a newly copied width takes effect only on the next
		// draw.
		int broder_width = getBroder_width();
		if(this.radius>0){
			if(this.isBackgroundColor){
				// A visible top color becomes the border color that drawRoundAndBgColor fills the
				// outer ring with.
				if(getTop_color()!=Color.TRANSPARENT){
					setBroder_width(getTop_width());
					setBroder_color(getTop_color());
				}
				if(broder_width>0){
					drawRoundAndBgColor(canvas, w, h, radius, broder_width);
				}
			}else{
				// The background is rendered into an offscreen bitmap first. That bitmap then
				// serves as a shader for one rounded rectangle, which cuts off the corners.
				if(this.mBackgroundBitmap != null || this.mGradientDrawable != null) {
					rectF = new RectF(0, 0, w, h);
					mPaint.setColor(0xFF000000);
					mPaint.setStyle(Style.FILL);
					// ARGB_8888 keeps the alpha of transparent areas in the source.
					bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
					canvas2 = new Canvas(bitmap);
					if(this.mBackgroundBitmap != null) {
						rect2 = new Rect(0, 0, w, h);
						canvas2.drawBitmap(this.mBackgroundBitmap, null, rect2, mPaint);
						// The border is stroked on the offscreen bitmap so the rounded shape clips
						// it as well. The stroke is centered on the edge, so about half of
						// top_width stays visible.
						if(getTop_width()>0) {
							drawRoundAndBorder(canvas2, rectF.right, rectF.bottom, radius, getTop_width());
						}
										
					} else {
						canvas2.drawBitmap(drawableToBitmap(w, h, this.mGradientDrawable), null, new Rect(0, 0, w, h), mPaint);
						if(getTop_width()>0) {
							drawRoundAndBorder(canvas2, rectF.right, rectF.bottom, radius, getTop_width());
						}
					}
					// CLAMP never takes effect because the bitmap matches the canvas size exactly.
					BitmapShader bitmapShader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
					mPaint = new Paint();
					mPaint.setAntiAlias(true);
					mPaint.setShader(bitmapShader);
		            canvas.drawRoundRect(rectF, this.radius, this.radius, mPaint);   
				}
			}
			
		}else{
			if(this.isBackgroundColor){
				// drawColor floods the whole canvas, with no clip to bounds.
				canvas.drawColor(this.mBackgroundColor);
			}else{
				if(this.mBackgroundBitmap != null || this.mGradientDrawable != null) {
					rectF = new RectF(0, 0, w, h);
					if(this.mBackgroundBitmap != null) {
						canvas.drawBitmap(this.mBackgroundBitmap, null, rectF, mPaint);
					} else {
						canvas.drawBitmap(drawableToBitmap(w, h, this.mGradientDrawable), null, rectF, mPaint);
					}
				}
			}
				
		}
		// Side borders are painted only in square mode, because drawRect returns early when radius
		// is positive.
		drawRect(canvas);
	}
	
	/**
	 * For an opaque background, the whole rounded rectangle is filled in the border color. The
	 * rectangle is then inset by bottom_width and filled in the background color with the radius
	 * shrunk by the same amount. Example: w=100, h=40, radius=10, bottom_width=2 gives an outer
	 * rectangle 0..100 x 0..40 with r=10 and an inner one 2..98 x 2..38 with r=8, leaving a 2px
	 * ring. For a transparent background, only the inset outline is stroked, bottom_width wide.
	 */
	private void drawRoundAndBgColor(Canvas canvas, int w, int h, int radius, int broder_width){
		RectF rectF = new RectF(0, 0, w, h);
		mPaint.setColor(getBroder_color());
		if(mBackgroundColor==Color.TRANSPARENT){
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(getBottom_width());
		}else{
			mPaint.setStyle(Style.FILL);
			canvas.drawRoundRect(rectF, (float) radius,
					(float) radius, mPaint);
			mPaint.setColor(mBackgroundColor);
		}
		rectF.left = rectF.top = getBottom_width();
		rectF.right = w - getBottom_width();
		rectF.bottom = h -getBottom_width();
		canvas.drawRoundRect(rectF, (float) (radius-getBottom_width()),
				(float) (radius-getBottom_width()), mPaint);
	}
	
	/**
	 * Strokes the outline on the canvas edge in the top color, top_width2 wide.
	 */
	private void drawRoundAndBorder(Canvas canvas, float right, float bottom, int radius, int top_width2){
		//上
		RectF rectTopF = new RectF(0, 0, right, bottom);
		mPaint.setColor(getTop_color());
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(top_width2);
		canvas.drawRoundRect(rectTopF, (float) radius,
				(float) radius, mPaint);
		
	}
	
	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// A transparent background, rounded corners or a bitmap with alpha leave parts undrawn.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Release memory.
	 */
	public void recycle() {
		if(mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
			mBackgroundBitmap.recycle();
		}
	}
	/**
	 * Switches draw to the image branches. The color set earlier is kept but not drawn.
	 */
	public void setBackgroundBitmap(Bitmap mBackgroundBitmap) {
		this.mBackgroundBitmap = mBackgroundBitmap;
		this.isBackgroundColor = false;
	}

	public void setGradientDrawable(Drawable mGradientDrawable) {
		this.mGradientDrawable = mGradientDrawable;
		this.isBackgroundColor = false;
	}
	/**
	 * Converts a Drawable to Bitmap
	 *
	 * @param width  of output.
	 * @param height of output.
	 * @param draw   The Drawable
	 * @return The bitmap.
	 */
	public static Bitmap drawableToBitmap(final int width, final int height,
			final Drawable draw) {
		final int intrinsicWidth = width;
		final int intrinsicHeight = height;
		if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
			Bitmap.Config config = Bitmap.Config.RGB_565;
			if(draw.getOpacity() != PixelFormat.OPAQUE) {
				config = Bitmap.Config.ARGB_8888;
			}
			final Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth,
					intrinsicHeight, config);
			final Canvas canvas = new Canvas(bitmap);
			draw.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
			draw.draw(canvas);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Switches draw back to the color branches. Any bitmap or drawable set before is kept but not
	 * drawn.
	 */
	public void setBackgroundColor(int mBackgroundColor) {
		this.mBackgroundColor = mBackgroundColor;
		this.isBackgroundColor = true;
	}

	public int getBroder_color() {
		return broder_color;
	}

	public void setBroder_color(int broder_color) {
		this.broder_color = broder_color;
	}

	public int getBroder_width() {
		return broder_width;
	}

	public void setBroder_width(int broder_width) {
		this.broder_width = broder_width;
	}

	public int getLeft_width() {
		return left_width;
	}

	public void setLeft_width(int left_width) {
		this.left_width = left_width;
	}

	public int getRight_width() {
		return right_width;
	}

	public void setRight_width(int right_width) {
		this.right_width = right_width;
	}

	public int getTop_width() {
		return top_width;
	}

	public void setTop_width(int top_width) {
		this.top_width = top_width;
	}

	public int getBottom_width() {
		return bottom_width;
	}

	public void setBottom_width(int bottom_width) {
		this.bottom_width = bottom_width;
	}

	public int getLeft_color() {
		return left_color;
	}

	public void setLeft_color(int left_color) {
		this.left_color = left_color;
	}

	public int getRight_color() {
		return right_color;
	}

	public void setRight_color(int right_color) {
		this.right_color = right_color;
	}

	public int getTop_color() {
		return top_color;
	}

	public void setTop_color(int top_color) {
		this.top_color = top_color;
	}

	public int getBottom_color() {
		return bottom_color;
	}

	public void setBottom_color(int bottom_color) {
		this.bottom_color = bottom_color;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
	/**
	 * A public entry point that paints the four side borders only when radius is zero or less.
	 */
	public void drawRect(Canvas rect){
		int w = rect.getWidth();
		int h = rect.getHeight();

		int roundRadius = getRadius();

		if (roundRadius <= 0) {
			drawRect(rect, w, h);
		}
	}
	

	/**
	 * Builds corner bounding boxes from roundRadius r and strokes each corner as two 45° arcs, one
	 * in each adjacent side's color. Example for the top-left corner: points[0] (0,0) to
	 * points[16] (2r,2r) is the box of a circle of radius r. The left color covers 180°–225° and
	 * the top color covers 225°–270°.
	 */
	private void oldDraw4ColorRect(Canvas rect,int w, int h){
		Paint paint = new Paint();
		paint.setColor(getLeft_color());
		paint.setStyle(Style.FILL);
		int roundRadius = getRadius();
		double root2 = Math.sqrt(2);
		double root3 = Math.sqrt(2);
		PointF[] points = null;
		points = new PointF[] {
				new PointF(0, 0),
				new PointF(0, roundRadius),
				new PointF(roundRadius, roundRadius),
				new PointF(roundRadius, 0),
				new PointF(0, h - roundRadius),
				new PointF(roundRadius, h - roundRadius),
				new PointF(roundRadius, h),
				new PointF(0, h),
				new PointF(w - roundRadius, 0),

				new PointF(roundRadius, roundRadius),
				new PointF(w, roundRadius),
				new PointF(w - roundRadius, roundRadius),
				new PointF(w, h - roundRadius),
				new PointF(w, h),
				new PointF(w - roundRadius, h),
				new PointF(w - roundRadius, h - roundRadius),

				new PointF(2 * roundRadius, 2 * roundRadius),
				new PointF(0, h - 2 * roundRadius),
				new PointF(2 * roundRadius, h),
				new PointF(w - 2 * roundRadius, 0),
				new PointF(w - 2 * roundRadius, h - 2 * roundRadius),
				new PointF(w, 2 * roundRadius) };

		// 左上
		drawArcXX(rect, paint, getLeft_color(), getTop_color(), 180, points[0], points[16]);
		
		// 右上
		drawArcXX(rect, paint, getTop_color(), getRight_color(), 270, points[19], points[21]);

		// 右下
		drawArcXX(rect, paint, getRight_color(), getBottom_color(), 0, points[20], points[13]);

		
		// 左下
		drawArcXX(rect, paint, getBottom_color(), getLeft_color(), 90, points[17], points[18]);

	}
	
	/**
	 * The stroke width is fixed at 20 regardless of the side widths. The first half of the 90°
	 * corner uses leftColor and the second half uses widthColor.
	 */
	private void drawArcXX(Canvas rect, Paint paint, int leftColor, int widthColor, int start, PointF point2, PointF point3){
		paint.setColor(leftColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(20);
		drawArcX(rect, paint, point2, point3, start);
		paint.setColor(widthColor);
		drawArcX(rect, paint, point2, point3, start + 45);
		paint.setXfermode(null);
		
	}
	
	/**
	 * The 45° sweep is drawn with useCenter false, so only the arc is stroked.
	 */
	private void drawArcX(Canvas rect, Paint paint, PointF topLeft,
			PointF bottomRight, int start) {
		rect.drawArc(new RectF(topLeft.x, topLeft.y, bottomRight.x,
				bottomRight.y), start, 45, false, paint);
	}

	/**
	 * Each side is a trapezoid running from an outer corner to the matching inner corner, which is
	 * inset by the side widths, so the corners join on a diagonal. Example: w=100, h=50, left=2,
	 * top=4, right=6, bottom=8 gives an inner rectangle (2,4)–(94,42). The top trapezoid is then
	 * (0,0), (100,0), (94,4), (2,4). A side with zero width gives a zero-height shape that paints
	 * nothing.
	 */
	private void drawRect(Canvas rect, int w, int h) {
		PointF leftTop01 = new PointF(0,0);
		PointF rightTop01 = new PointF(w, 0);
		PointF rightBottom01 = new PointF(w, h);
		PointF leftBottom01 = new PointF(0, h);

		PointF leftTop02 = new PointF(left_width, top_width);
		PointF rightTop02 = new PointF(w - right_width, top_width);
		PointF rightBottom02 = new PointF(w - right_width, h - bottom_width);
		PointF leftBottom02 = new PointF(left_width, h - bottom_width);

		// A fresh Paint without anti-aliasing, so adjacent trapezoids meet on their shared
		// diagonals without a blended seam.
		Paint paint = new Paint();
		paint.setColor(getTop_color());
		paint.setStyle(Style.FILL);
		Path path = new Path();
		// 第一条直线的起始点坐标（原点）
		path.moveTo(leftTop01.x, leftTop01.y);
		path.lineTo(rightTop01.x, rightTop01.y);
		path.lineTo(rightTop02.x, rightTop02.y);
		path.lineTo(leftTop02.x, leftTop02.y);
		path.lineTo(leftTop01.x, leftTop01.y);
		rect.drawPath(path, paint);
		
		paint.setColor(getRight_color());
		path.reset();
		path.moveTo(rightTop01.x, rightTop01.y);
		path.lineTo(rightBottom01.x, rightBottom01.y);
		path.lineTo(rightBottom02.x, rightBottom02.y);
		path.lineTo(rightTop02.x, rightTop02.y);
		path.lineTo(rightTop01.x, rightTop01.y);
		rect.drawPath(path, paint);
		
		paint.setColor(getLeft_color());
		path.reset();
		path.moveTo(leftTop01.x, leftTop01.y);
		path.lineTo(leftTop02.x, leftTop02.y);
		path.lineTo(leftBottom02.x, leftBottom02.y);
		path.lineTo(leftBottom01.x, leftBottom01.y);
		path.lineTo(leftTop01.x, leftTop01.y);
		rect.drawPath(path, paint);
		
		paint.setColor(getBottom_color());
		path.reset();
		path.moveTo(rightBottom02.x, rightBottom02.y);
		path.lineTo(rightBottom01.x, rightBottom01.y);
		path.lineTo(leftBottom01.x, leftBottom01.y);
		path.lineTo(leftBottom02.x, leftBottom02.y);
		path.lineTo(rightBottom02.x, rightBottom02.y);
		rect.drawPath(path, paint);
		
	}

	/**
	 * The Paint keeps its default FILL style, and strokeWidth sets the line thickness.
	 */
	private void drawLine(Canvas rect, float beginX, float beginY,
			float endX, float endY, float strokeWidth, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		rect.drawLine(beginX, beginY, endX, endY, paint);
	}

	/**
	 * Joins the points in order and returns to the first one to close the polygon. ps must hold at
	 * least one point, because ps[0] is read without a check.
	 */
	private void drawPath(Canvas rect, Paint paint, PointF... ps) {
		Path path = new Path();
		// 第一条直线的起始点坐标
		path.moveTo(ps[0].x, ps[0].y);
		for (int i = 1; i < ps.length; i++) {
			path.lineTo(ps[i].x, ps[i].y);
		}
		path.lineTo(ps[0].x, ps[0].y);
		rect.drawPath(path, paint);
	}
}
