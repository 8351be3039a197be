package com.galnovex.uap.um.control.zxingtwodcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/** Passes the points the decoder finds on to the viewfinder, which shows them as dots. */
public final class ViewfinderResultPointCallback implements ResultPointCallback {
	private final ViewfinderView viewfinderView;

	public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	/**
	 * Called on the decode thread; addPossibleResultPoint takes the lock and requests a redraw.
	 */
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
}
