package garvalor.mobile.platform.charts.draw;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/** Groups child commands; draws nothing itself. */
public class ContainerDrawCommand extends DrawCommand {
	/**
	 * Nothing is drawn here; only child commands produce output.
	 */
	@Override
	protected void executeInternal(IGraphics g) {
	}
}
