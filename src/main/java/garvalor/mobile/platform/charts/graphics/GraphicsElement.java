package garvalor.mobile.platform.charts.graphics;

/** Base of the canvas-side drawing objects (brushes, pens, gradients). */
public class GraphicsElement {
}
