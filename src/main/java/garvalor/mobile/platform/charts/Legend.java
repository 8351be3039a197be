/*
 * Builds a chart legend from the legend items of every data series, measures it, places each item
 * and emits the draw commands for it. measure() rebuilds a single item group and sizes it with a
 * calculator chosen by the dock side. layout() reads the group and that size to give each item an
 * offset and to fix the legend bounds. createDrawCommand() then draws inside those bounds. The
 * calls must come in that order: measure, then layout, then drawing.
 */
package garvalor.mobile.platform.charts;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.LegendAppearance;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.legend.ILegendItem;
import garvalor.mobile.platform.charts.legend.LegendItemViewData;
import garvalor.mobile.platform.charts.series.Series;

public class Legend extends ChartElement implements IDockableLayoutItem {
	private boolean visible = true;

	private int textOffset = 2;

	// Margin between legend lines
	private int verticalIndent = 2;

	/**
	 * Gap after each item on a horizontal line, and also the gap between wrapped lines in
	 * horizontal layouts.
	 */
	private int horizontalIndent = 4;

	private DockStyle dockStyle = DockStyle.Right;

	private boolean markerVisible = true;

	private Dimension markerSize = new Dimension(20.0F, 16.0F);

	private boolean textVisible = true;

	private DrawFont font = DefaultFonts.getSystemFont13();

	/**
	 * Added around the items' extent when sizing; item offsets also start at padding.left/top.
	 */
	private Padding padding = new Padding(2);

	/**
	 * EMPTY means the appearance text color is used instead, as in getActualTextColor().
	 */
	private DrawColor textColor = DrawColor.EMPTY;

	private DrawColor backColor = DrawColor.EMPTY;

	private FillStyle fillStyle;

	private BorderStyle borderStyle;

	/**
	 * Set by layout() and read by createDrawCommand().
	 */
	private RectF bounds;

	/**
	 * Result of the last visible measure(); layout() uses it for both the bounds size and line
	 * wrapping.
	 */
	private Dimension legendSize;

	/**
	 * Replaced on every visible measure(); it holds one group with all items, and the offset
	 * methods read only index 0.
	 */
	private ChartCollection<LegendItemGroup> itemGroups;

	public ChartControl getChart() {
		return (ChartControl) getOwner();
	}

	@Override
	public DockStyle getDockStyle() {
		return dockStyle;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getTextOffset() {
		return textOffset;
	}

	public void setTextOffset(int textOffset) {
		this.textOffset = textOffset;
	}

	public int getVerticalIndent() {
		return verticalIndent;
	}

	public void setVerticalIndent(int verticalIndent) {
		this.verticalIndent = verticalIndent;
	}

	public int getHorizontalIndent() {
		return horizontalIndent;
	}

	public void setHorizontalIndent(int horizontalIndent) {
		this.horizontalIndent = horizontalIndent;
	}

	public boolean isMarkerVisible() {
		return markerVisible;
	}

	public void setMarkerVisible(boolean markerVisible) {
		this.markerVisible = markerVisible;
	}

	public Dimension getMarkerSize() {
		return markerSize;
	}

	public void setMarkerSize(Dimension markerSize) {
		this.markerSize = markerSize;
	}

	public boolean isTextVisible() {
		return textVisible;
	}

	public void setTextVisible(boolean textVisible) {
		this.textVisible = textVisible;
	}

	public DrawFont getFont() {
		return font;
	}

	public void setFont(DrawFont font) {
		this.font = font;
	}

	public Padding getPadding() {
		return padding;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	public DrawColor getBackColor() {
		return backColor;
	}

	public void setBackColor(DrawColor backColor) {
		this.backColor = backColor;
	}

	/**
	 * Used only by createObjectForClone(); there is no owner, and the fill and border styles stay
	 * null.
	 */
	private Legend() {
	}

	public Legend(ChartControl chart) {
		super(chart);
		this.fillStyle = new FillStyle();
		this.borderStyle = new BorderStyle();
	}

	/**
	 * Setting the same side returns early, so changing()/changed() fire only on a real change.
	 */
	public void setDockStyle(DockStyle dockStyle) {
		if (this.dockStyle == dockStyle)
			return;
		changing();
		this.dockStyle = dockStyle;
		changed();
	}

	// Appearance properties
	public LegendAppearance getAppearance() {
		return getChart().getAppearance().chartAppearance().getLegendAppearance();
	}

	/**
	 * Each getActual... method uses the legend's own value unless it is EMPTY, and then falls back
	 * to the chart's legend appearance.
	 */
	public DrawColor getActualBackColor() {
		if (backColor.isEmpty())
			return getAppearance().getBackColor();
		else
			return backColor;
	}

	public DrawColor getActualTextColor() {
		if (textColor.isEmpty())
			return getAppearance().getTextColor();
		else
			return textColor;
	}

	public DrawColor getActualBorderColor() {
		if (borderStyle.getColor().isEmpty())
			return getAppearance().getBorderColor();
		else
			return borderStyle.getColor();
	}

	/**
	 * A FillMode of None means "not set" here, so the appearance fill style is used.
	 */
	public FillStyle getActualFillStyle() {
		if (fillStyle.getFillMode() == FillMode.None)
			return getAppearance().getFillStyle();
		else
			return fillStyle;
	}

	// Layout
	@Override
	public Dimension measure(Dimension availableSize) {
		// When hidden, this returns a zero size and leaves itemGroups and legendSize from any
		// earlier measure untouched.
		if (!visible)
			return new Dimension();
		else {
			itemGroups = new ChartCollection<LegendItemGroup>();
			ArrayList<ILegendItem> allItems = new ArrayList<ILegendItem>();
			// Items are gathered in series order, and each series' items keep their own order,
			// which sets the drawing order.
			Series[] series = getChart().getDataSeries().toArray(new Series[0]);
			for (Series s : series) {
				Collections.addAll(allItems, s.getSeriesData().getLegendItems());
			}
			final LegendItemGroup itemGroup = new LegendItemGroup();
			for (ILegendItem item : allItems) {
				itemGroup.add(new LegendItemViewData(this, item));
			}
			itemGroups.add(itemGroup);
			legendSize = LegendSizeCalculator.calculate(this, itemGroups, availableSize);
			return legendSize;
		}
	}

	@Override
	public void layout(RectF bounds) {
		// Left/Right stack items in one column; every other dock side goes through the horizontal
		// path.
		if (dockStyle == DockStyle.Left || dockStyle == DockStyle.Right)
			calculateVerticalOffsets();
		else
			calculateHorizontalOffsets();
		this.bounds = new RectF(bounds);

		// Only the origin of the given bounds is kept; the size is always the measured legendSize.
		this.bounds.set(bounds.left, bounds.top, bounds.left + legendSize.getWidth(), bounds.top
				+ legendSize.getHeight());
	}

	// Size and layout
	private static abstract class LegendSizeCalculator {

		/**
		 * Only the four sides map to a calculator; any other dock style yields null.
		 */
		private static LegendSizeCalculator createInstance(Legend legend,
				ChartCollection<LegendItemGroup> itemGroups, Dimension bounds) {
			switch (legend.dockStyle) {
			case Bottom:
			case Top:
				return new HLayoutLegendSizeCalculator(legend, itemGroups, bounds);
			case Left:
			case Right:
				return new VLayoutLegendSizeCalculator(legend, itemGroups, bounds);
			}
			return null;
		}

		public static Dimension calculate(Legend legend, ChartCollection<LegendItemGroup> itemGroups,
				Dimension bounds) {
			return createInstance(legend, itemGroups, bounds).calculateSize();
		}

		protected Legend legend;

		protected ChartCollection<LegendItemGroup> itemGroups;

		protected Dimension bounds;

		protected LegendSizeCalculator(Legend legend, ChartCollection<LegendItemGroup> itemGroups,
				Dimension bounds) {
			this.legend = legend;
			this.itemGroups = itemGroups;
			this.bounds = bounds;
		}

		protected Dimension calculateSize() {
			return new Dimension(calculateWidth(), calculateHeight());
		}

		protected abstract float calculateWidth();

		protected abstract float calculateHeight();

	}

	private static class VLayoutLegendSizeCalculator extends LegendSizeCalculator {
		protected VLayoutLegendSizeCalculator(Legend legend,
				ChartCollection<LegendItemGroup> itemGroups, Dimension bounds) {
			super(legend, itemGroups, bounds);
		}

		/**
		 * Sums the widest item of each group, adds left+right padding when the sum is nonzero, and
		 * adds one horizontalIndent between groups. Two groups of widths 40 and 30 with padding 2
		 * and indent 4 give 70+4+4 = 78.
		 */
		@Override
		protected float calculateWidth() {
			float result = 0;
			for (LegendItemGroup itemGroup : itemGroups) {
				float maxW = 0;
				for (LegendItemViewData item : itemGroup) {
					maxW = Math.max(maxW, item.getSize().getWidth());
				}
				result += maxW;
			}
			result = result > 0 ? (float) (result + (legend.padding.left + legend.padding.right))
					: result;
			if (result > 0 && itemGroups.size() > 1)
				result += (float) (legend.horizontalIndent * (itemGroups.size() - 1));
			return result;
		}

		/**
		 * Height of a group is the sum of its item heights plus verticalIndent between them; the
		 * tallest group wins, and padding is added. Three 16-high items with indent 2 and padding
		 * 2 give 48+4+4 = 56.
		 */
		@Override
		protected float calculateHeight() {
			float result = 0;
			for (LegendItemGroup itemGroup : itemGroups) {
				float h = (itemGroup.size() > 1 ? legend.verticalIndent * (itemGroup.size() - 1) : 0);
				for (LegendItemViewData item : itemGroup) {
					h += item.getSize().getHeight();
				}
				result = Math.max(h, result);
			}
			result = result > 0 ? result + (legend.padding.top + legend.padding.bottom) : result;
			return result;
		}

	}

	/**
	 * calculateHeight() multiplies by linenumber, so it depends on calculateWidth() running first;
	 * calculateSize() keeps that order because Java evaluates constructor arguments left to right.
	 */
	private static class HLayoutLegendSizeCalculator extends LegendSizeCalculator {
		// Number of lines the items wrap into, counted while measuring the width
		private int linenumber = 1;

		protected HLayoutLegendSizeCalculator(Legend legend,
				ChartCollection<LegendItemGroup> itemGroups, Dimension bounds) {
			super(legend, itemGroups, bounds);
		}

		/**
		 * Greedily wraps items into lines of at most bounds.width, where each item adds its width
		 * plus horizontalIndent. With a bound of 100, three 40-wide items and an indent of 4,
		 * localw goes 44, 88, then 88+40 > 100 wraps: linenumber becomes 2 and w becomes 88.
		 * Adding padding 2+2 gives 92.
		 */
		@Override
		protected float calculateWidth() {
			float result = 0;
			float boundW = bounds.width;
			for (LegendItemGroup itemGroup : itemGroups) {
				// Starts w at the total indent width as a lower bound before any line is measured.
				float w = itemGroup.size() > 1 ? (legend.getHorizontalIndent() * (itemGroup.size() - 1))
						: 0;
				float localw = 0;
				for (LegendItemViewData item : itemGroup) {
					if (boundW < localw + item.getSize().getWidth()) {
						linenumber += 1;
						w = Math.max(w, localw);
						localw = 0;
					}
					localw += item.getSize().getWidth() + legend.getHorizontalIndent();
				}
				w = Math.max(w, localw);
				result = Math.max(w, result);
			}
			result = result > 0 ? result + (legend.padding.left + legend.padding.right) : result;
			return result;
		}

		@Override
		protected float calculateHeight() {
			float result = 0;
			for (LegendItemGroup itemGroup : itemGroups) {
				float groupMaxHeight = 0;
				for (LegendItemViewData item : itemGroup) {
					groupMaxHeight = Math.max(groupMaxHeight, item.getSize().getHeight());
				}
				// Each line counts as the tallest item plus horizontalIndent, including the last
				// line. A 16-high item with indent 4 on 2 lines gives 40.
				result += (groupMaxHeight + legend.getHorizontalIndent()) * linenumber;
			}
			result = result > 0 ? result + (legend.padding.top + legend.padding.bottom) : result;
			if (result > 0 && itemGroups.size() > 1)
				result += (float) (legend.verticalIndent * (itemGroups.size() - 1));
			return result;
		}

	}

	private class LegendItemGroup extends ChartCollection<LegendItemViewData> {
	}

	/**
	 * Stacks items of the first group from the top-left padding corner. Each next y is the
	 * previous y plus item height plus verticalIndent, truncated to int.
	 */
	private void calculateVerticalOffsets() {
		int indentX = padding.left;
		int indentY = padding.top;
		final LegendItemGroup itemGroup = itemGroups.get(0);
		for (LegendItemViewData item : itemGroup) {
			item.setOffset(new Point(indentX, indentY));
			indentY = (int) (indentY + (item.getSize().getHeight() + verticalIndent));
		}
	}

	/**
	 * Lays items left to right from the padding corner. localw sums item widths only, without
	 * indents. With legendSize.width 92, padding 2 and three 40-wide items, the x offsets are 2
	 * and 46. The third item tests 40+80+4 = 124 > 92 and moves to y = 2+16+4 = 22, x = 2.
	 */
	private void calculateHorizontalOffsets() {
		int indentX = padding.left;
		int indentY = padding.top;
		float localw = 0;
		final LegendItemGroup itemGroup = itemGroups.get(0);
		for (LegendItemViewData item : itemGroup) {
			// The offset is set first and replaced below if the item wraps.
			item.setOffset(new Point(indentX, indentY));
			// For dock styles other than Top/Bottom, items stay on one row with no wrapping.
			if (dockStyle == DockStyle.Top || dockStyle == DockStyle.Bottom) {
				// Wrap to a new line when the item does not fit into the legend width
				if (item.getSize().width + localw + horizontalIndent > legendSize.width) {
					indentY = (int) (indentY + (item.getSize().height + horizontalIndent));
					indentX = padding.left;
					item.setOffset(new Point(indentX, indentY));
					localw = 0;
				}
			}
			indentX = (int) (indentX + (item.getSize().getWidth() + horizontalIndent));
			localw += item.getSize().width;
		}
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new Legend();
	}

	/**
	 * Background and border are added only when the chart uses the appearance back color. Items
	 * are drawn inside a saved state clipped to bounds, and every item gets the same origin, the
	 * legend's top-left corner, alongside the offset layout gave it.
	 */
	public DrawCommand createDrawCommand() {
		ContainerDrawCommand container = new ContainerDrawCommand();
		if (getChart().isUseAppearanceBackColor()) {
			container.addChildCommand(getActualFillStyle().createDrawCommand(bounds, getActualBackColor(), getActualFillStyle().getColor2()));
			container.addChildCommand(borderStyle.createDrawCommand(bounds, getActualBorderColor(), borderStyle.getThickness()));
		}
		SaveStateDrawCommand saveState = new SaveStateDrawCommand();
		saveState.addChildCommand(new ClippingDrawCommand(bounds));
		PointF pt = new PointF(bounds.left, bounds.top);
		Iterator<LegendItemGroup> groups = itemGroups.iterator();
		while (groups.hasNext()) {
			LegendItemGroup g = groups.next();
			for (LegendItemViewData item : g) {
				saveState.addChildCommand(item.createDrawCommand(pt));
			}
		}
		container.addChildCommand(saveState);
		return container;
	}

}
