package com.galnovex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Launcher icons of one size. */
public class Utilities {

	/**
	 * The drawable drawn into a square bitmap of the system's app icon size, scaled to fit with
	 * its proportions kept and centred.
	 */
	public static Bitmap createIconBitmapStd(Drawable icon, Context context) {
		int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();
		int dw = size, dh = size;
		// A drawable with no intrinsic size (-1) fills the whole square.
		if (w > 0 && h > 0) {
			// The longer side fills size. E.g. size 96 and a 200×100 icon give dh = 96*100/200 =
			// 48, drawn from y 24 to 72.
			if (w > h)
				dh = size * h / w;
			else
				dw = size * w / h;
		}
		// Restored afterwards, so callers see the drawable's bounds unchanged.
		Rect old = icon.copyBounds();
		icon.setBounds((size - dw) / 2, (size - dh) / 2, (size + dw) / 2, (size + dh) / 2);
		icon.draw(new Canvas(bitmap));
		icon.setBounds(old);
		return bitmap;
	}
}
