/*
 * Rotates the graphics by a number of degrees for the commands that follow, until a
 * SaveStateDrawCommand around them restores the state.
 */
package garvalor.mobile.platform.charts.draw;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/** Rotates the canvas by the given degrees. */
public class RotateDrawCommand extends DrawCommand {
	private float degrees;

	public RotateDrawCommand(float degrees) {
		this.degrees = degrees;
	}

	@Override
	protected void executeInternal(IGraphics g) {
		g.rotate(degrees);
	}
}
