/*
 * Paints unrotated text whose top-left corner is a fixed location; bounds are that corner plus the
 * measured text size, and drawing uses those bounds.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public class TextPainter extends TextPainterBase {
	
	private PointF location;

	public TextPainter(String text, Dimension textSize, ITextPropertiesProvider textProperties, PointF location) {
		super(text, textSize, textProperties);
		this.location = location;
		
	}

	@Override
	protected RectF calculateAcutalBounds() {		
		return new RectF(location.x, location.y, location.x + textSize.getWidth(), location.y + textSize.getHeight());
	}

	@Override
	public void offset(float dx, float dy) {
		// location is the caller's PointF, stored without a copy, so offset moves that object too
		// before calculateBounds runs.
		location.offset(dx, dy);
		calculateBounds();
	}

	@Override
	public DrawCommand createDrawCommand(DrawColor drawColor) {
		return createDrawCommandInternal(getBounds(), drawColor);
	}

}
