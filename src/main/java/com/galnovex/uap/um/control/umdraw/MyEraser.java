/*
 * Records an eraser stroke as a smoothed path and draws it on the layer as the finger moves. The
 * DST_OUT mode clears destination pixels where the stroke is opaque, so the red colour only
 * supplies full alpha and never appears.
 */
package com.galnovex.uap.um.control.umdraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

class MyEraser extends Action{
	public Paint paint;
	public Path path = new Path();
	float tempX,tempY;
	
	MyEraser(float startX,float startY,Paint p)
	{	
		this.paint=p;
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setStrokeJoin(Paint.Join.ROUND); 	
		this.paint.setStrokeCap(Paint.Cap.ROUND);  	
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(Color.RED);
		this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));   
		path.moveTo(startX, startY);
		tempX=startX;
		tempY=startY; 
	}
	
	 public void move(float x, float y,Canvas canvas)
	{
		 // Moves closer than 4 px on both axes are skipped. Otherwise a quadratic curve runs to
		 // the midpoint, with the previous point as control: from (10,10), a move to (16,12)
		 // curves to (13,11).
		 float dx = Math.abs(x - tempX);
	     float dy = Math.abs(tempY - y);
	     if (dx >= 4 || dy >= 4) {
	            path.quadTo(tempX, tempY, (x + tempX) / 2, (y + tempY) / 2);
	            tempX = x;
	            tempY = y;
	        }
		canvas.drawPath(path, paint);
	}

}
