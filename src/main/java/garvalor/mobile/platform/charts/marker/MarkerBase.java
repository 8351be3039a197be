/*
 * Holds the settings shared by point markers: whether the marker is shown, its size in pixels (8
 * unless a subclass changes it), and a fill style owned by the marker. assign copies the
 * visibility and the size. It keeps this marker's own fill style object and assigns the source's
 * fill settings into it rather than taking over the source's object.
 */
package garvalor.mobile.platform.charts.marker;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.appearance.FillStyle;

/** A point marker: its visibility, size in pixels and fill style. */
public abstract class MarkerBase extends ChartElement {
	private boolean visible = true;
	private int size = 8;
	private FillStyle fillStyle = new FillStyle(this);

	protected MarkerBase() {
	}

	public MarkerBase(ChartElement owner) {
		super(owner);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof MarkerBase) {
			MarkerBase m = (MarkerBase) source;
			visible = m.visible;
			size = m.size;
			fillStyle.assign(m.fillStyle);
		}
	}
}
