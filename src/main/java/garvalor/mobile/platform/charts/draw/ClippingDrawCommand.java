package garvalor.mobile.platform.charts.draw;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/** Clips the following drawing to a rectangle (use inside a SaveStateDrawCommand). */
public class ClippingDrawCommand extends DrawCommand {
	private RectF rect;

	public ClippingDrawCommand(RectF rect) {
		this.rect = rect;
	}

	@Override
	protected void executeInternal(IGraphics g) {
		// The clip lasts until a restore; a SaveStateDrawCommand parent limits it.
		g.clipToRect(rect);
	}
}
