package com.galnovex.uap.um.control.umdraw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pen colour picker: a row of colour swatches, the current colour framed; tapping a swatch hands
 * its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * The swatches appear in this order. initColor is framed only if it equals one of these values
	 * exactly, alpha included.
	 */
	private static final int[] COLORS = { Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE };

	private final OnColorChangedListener listener;
	private final int initColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initColor) {
		super(context);
		this.listener = listener;
		this.initColor = initColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择画笔颜色");
		LinearLayout row = new LinearLayout(getContext());
		// Swatches are 40 dp squares. At density 2.0 that is 80 px, and the framed gap is then 20
		// px.
		int side = (int) (40 * getContext().getResources().getDisplayMetrics().density);
		for (final int color : COLORS) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
			// the current colour stands out by a wider gap around it
			int gap = color == initColor ? side / 4 : 2;
			lp.setMargins(gap, gap, gap, gap);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each swatch captures its own colour. The listener is called without a null
					// check, so the dialog needs one.
					listener.colorChanged(color);
					dismiss();
				}
			});
			row.addView(swatch, lp);
		}
		setContentView(row);
	}
}
