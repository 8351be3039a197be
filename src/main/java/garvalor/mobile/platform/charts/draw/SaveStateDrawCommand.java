package garvalor.mobile.platform.charts.draw;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/** Saves the canvas state before its children and restores it after them. */
public class SaveStateDrawCommand extends DrawCommand {
	@Override
	protected void beforeExecute(IGraphics g) {
		// Each save is paired with the restore in afterExecute, so children cannot leak clips or
		// transforms.
		g.saveState();
	}

	@Override
	protected void afterExecute(IGraphics g) {
		g.restoreState();
	}

	@Override
	protected void executeInternal(IGraphics g) {
	}
}
