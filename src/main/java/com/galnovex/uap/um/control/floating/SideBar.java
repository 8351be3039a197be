/*
 * An index strip that divides its height equally among the letters in b and draws each letter
 * centered in its cell. A touch's Y is mapped to a cell: while the finger is down, each move into
 * a new cell reports that letter and shows it in the optional dialog. Up or cancel clears the
 * highlight and hides the dialog. b is static, so replacing it affects every SideBar.
 */
package com.galnovex.uap.um.control.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A-Z 索引条：竖排显示索引字母（b），手指按下或滑过某个字母时回调
 * OnTouchingLetterChangedListener，并在提示框（setTextView）中显示该字母，松手后隐藏提示框。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/** 索引字母，AZGroupList 的 indexdatasource 会替换它 */
	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (b.length == 0) {
			return;
		}
		// Each letter's cell height. The text size is 80% of the cell or of the width, whichever
		// is smaller, so letters fit both ways.
		float cell = (float) getHeight() / b.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < b.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
			// The baseline is 80% of the way down the letter's cell.
			canvas.drawText(b[i], getWidth() / 2f, cell * i + cell * 0.8f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (b.length == 0 || getHeight() == 0) {
			return false;
		}
		// With height 540 and 27 letters, y 100 gives 100 / 540 * 27 = 5.0, which is "F". Indexes
		// outside 0 to length-1 are ignored below.
		int index = (int) (event.getY() / getHeight() * b.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// A letter is reported only when the cell changes, not on every move within one cell.
			if (index != mChoose && index >= 0 && index < b.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(b[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		return true;
	}
}
