/*
 * A square pad of 3 x 3 points that records one finger stroke and reports it when the finger
 * lifts. Touch events add point indices to joined and track the finger; onDraw paints from joined,
 * error and the finger position, so every change ends in invalidate. Screens react through
 * markError and clearPassword. The static helpers encode a pattern with UMProtocolManager's DES
 * encryption and compare or store the encoded string under one preference key, so a stored pattern
 * is read and written only through the same encoding.
 */
package com.way.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture lock's pattern pad: 3 x 3 points in a square; a stroke joins points, and when
 * the finger lifts the listener gets the pattern as the joined points' numbers (0 to 8, row by
 * row) separated by commas. The saved pattern is kept des-encoded in the preferences "locus".
 */
public class LocusPassWordView extends View {
	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private static final String PREFS = "locus";
	private static final String KEY = "password";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Point indices in the order the stroke reached them; the contains check on touch keeps each
	 * index at most once.
	 */
	private final List<Integer> joined = new ArrayList<Integer>();
	private OnCompleteListener listener;
	private boolean error;
	/**
	 * A negative fingerX means no finger is down, and onDraw then skips the line that trails to
	 * the finger.
	 */
	private float fingerX = -1, fingerY;

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(8);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** shows the last stroke in red until the next one begins */
	public void markError() {
		error = true;
		invalidate();
	}

	public void clearPassword() {
		joined.clear();
		error = false;
		fingerX = -1;
		invalidate();
	}

	public static boolean isPasswordEmpty(Context ctx) {
		// A missing key reads as the default, so a pattern that was never saved counts as empty.
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "").length() == 0;
	}

	public static boolean verifyPassword(Context ctx, String password) {
		try {
			// The drawn pattern is encoded and compared with the stored encoded string; if
			// encoding throws, the pattern is logged and rejected.
			return encrypt().encode(password).equals(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, ""));
		} catch (Exception e) {
			Log.w("LocusPassWordView", e.toString());
			return false;
		}
	}

	public static void resetPassWord(Context ctx, String password) {
		try {
			// If encoding throws, nothing is written and the stored pattern stays as it was.
			ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, encrypt().encode(password)).commit();
		} catch (Exception e) {
			Log.w("LocusPassWordView", e.toString());
		}
	}

	private static UMEncrypt encrypt() {
		return UMProtocolManager.getEncryption(UMProtocolManager.DES);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the smaller of the two offered sizes so the pad is square; for example, 600 by 900
		// gives 600 by 600.
		int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(side, side);
	}

	private float centre(int index) {
		// Maps a column or row index 0..2 to the centre of its third; for a width of 300 this
		// gives 50, 150 and 250.
		return getWidth() / 6f + index * getWidth() / 3f;
	}

	/** the point under x, y, or -1 */
	private int pointAt(float x, float y) {
		// The hit radius is a ninth of the width (33.3 for 300), less than half the 100 pixel
		// spacing, so at most one point matches.
		float radius = getWidth() / 9f;
		for (int i = 0; i < 9; i++) {
			// The column is i % 3 and the row is i / 3; for example, index 5 is column 2, row 1.
			float dx = x - centre(i % 3), dy = y - centre(i / 3);
			if (dx * dx + dy * dy <= radius * radius)
				return i;
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int colour = error ? Color.RED : Color.rgb(0x16, 0x7e, 0xf8);
		paint.setColor(colour);
		for (int i = 1; i < joined.size(); i++)
			canvas.drawLine(centre(joined.get(i - 1) % 3), centre(joined.get(i - 1) / 3),
					centre(joined.get(i) % 3), centre(joined.get(i) / 3), paint);
		// While the finger is down, a line joins the last reached point to the finger.
		if (fingerX >= 0 && !joined.isEmpty())
			canvas.drawLine(centre(joined.get(joined.size() - 1) % 3), centre(joined.get(joined.size() - 1) / 3),
					fingerX, fingerY, paint);
		for (int i = 0; i < 9; i++) {
			paint.setColor(joined.contains(i) ? colour : Color.LTGRAY);
			// Circles are drawn after the lines so the dots cover the line ends; the radius is a
			// twelfth of the width.
			canvas.drawCircle(centre(i % 3), centre(i / 3), getWidth() / 12f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// There is no break here on purpose: after clearing, the down event runs the move
			// code, so the touched point joins at once.
			clearPassword();
		case MotionEvent.ACTION_MOVE:
			int p = pointAt(event.getX(), event.getY());
			if (p >= 0 && !joined.contains(p))
				joined.add(p);
			fingerX = event.getX();
			fingerY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// The finger is cleared before reporting, so the trailing line is gone from the next
			// drawing.
			fingerX = -1;
			if (!joined.isEmpty() && listener != null) {
				StringBuilder sb = new StringBuilder();
				// Joins indices with commas and no leading separator; for example, [0, 4, 8] gives
				// "0,4,8".
				for (int i : joined)
					sb.append(sb.length() == 0 ? "" : ",").append(i);
				listener.onComplete(sb.toString());
			}
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		invalidate();
		return true;
	}
}
