package garvalor.mobile.platform.charts;

/**
 * Base of every chart model object: the owner chain (point, series, chart), copy semantics through
 * createObjectForClone and assign, and change notification that ends in the host view.
 */
public abstract class ChartElement implements Cloneable {
	private ChartElement owner;

	public ChartElement() {
	}

	public ChartElement(ChartElement owner) {
		this.owner = owner;
	}

	public ChartElement getOwner() {
		return owner;
	}

	public void setOwner(ChartElement owner) {
		this.owner = owner;
	}

	protected abstract ChartElement createObjectForClone();

	/**
	 * Copies the settings of source into this element; subclasses add their own fields.
	 */
	public void assign(ChartElement source) {
	}

	/**
	 * A new element of the same kind, with the same owner and the settings of this one.
	 */
	@Override
	public Object clone() {
		ChartElement copy = createObjectForClone();
		// The copy keeps the original's owner, so its changes still reach the same chart's host
		// view.
		copy.setOwner(owner);
		copy.assign(this);
		return copy;
	}

	/**
	 * Hook called before a change; does nothing here.
	 */
	protected void changing() {
	}

	/**
	 * Tells the host view of the chart at the top of the owner chain to redraw.
	 */
	protected void changed() {
		ChartElement e = this;
		// Walks up to the root. Only a ChartControl root with a host view is redrawn; otherwise
		// nothing happens.
		while (e.getOwner() != null)
			e = e.getOwner();
		if (e instanceof ChartControl && ((ChartControl) e).getHostView() != null)
			((ChartControl) e).getHostView().didInvalidate();
	}
}
