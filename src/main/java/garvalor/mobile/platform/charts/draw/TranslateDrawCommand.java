/*
 * Moves the graphics origin by (dx, dy) for the commands that follow, until a SaveStateDrawCommand
 * around them restores the state.
 */
package garvalor.mobile.platform.charts.draw;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/** Moves the canvas origin. */
public class TranslateDrawCommand extends DrawCommand {
	private float dx, dy;

	public TranslateDrawCommand(float dx, float dy) {
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	protected void executeInternal(IGraphics g) {
		g.translateCTM(dx, dy);
	}
}
