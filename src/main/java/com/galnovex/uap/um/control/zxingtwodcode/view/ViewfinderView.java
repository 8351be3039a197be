package com.galnovex.uap.um.control.zxingtwodcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.galnovex.uap.um.control.zxingtwodcode.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens all but the scan frame, outlines the frame, writes the
 * frame text under it and marks the points the decoder has found in the last frames.
 */
public final class ViewfinderView extends View {
	/**
	 * Alpha 0x60 over black gives a translucent shade for everything outside the frame.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.GREEN;
	private static final int POINT_COLOR = Color.YELLOW;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private String frameText = "";

	public ViewfinderView(Context context) {
		super(context);
		// Given in scaled pixels (16), so the text follows the user's font size setting.
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager cameraManager = CameraManager.get();
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Four rectangles cover the areas above, left of, right of and below the frame, leaving
		// the frame itself undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);

		if (frameText != null && frameText.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			float textWidth = paint.measureText(frameText);
			// Centred under the frame, with the baseline 1.5 text heights below the frame's bottom
			// edge.
			canvas.drawText(frameText, frame.centerX() - textWidth / 2,
					frame.bottom + paint.getTextSize() * 1.5f, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(POINT_COLOR);
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints) {
				// Point coordinates are taken as relative to the frame's top-left corner.
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 4, paint);
			}
			// Each point is drawn once and then dropped; the list is cleared under the same lock
			// the decode thread adds under.
			possibleResultPoints.clear();
		}
	}

	/** Draws the viewfinder afresh. */
	public void drawViewfinder() {
		invalidate();
	}

	public void setFrameText(String text) {
		frameText = text;
		invalidate();
	}

	/** A point found by the decoder (decode thread); it is shown on the next draw. */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		// postInvalidate because this is called off the UI thread.
		postInvalidate();
	}
}
