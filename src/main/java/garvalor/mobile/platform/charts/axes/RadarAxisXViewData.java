/*
 * Places and draws the category labels around a radar chart. The angle of each label is 2π times
 * its mapping coefficient. measurePolar shrinks the chart radius so every label fits inside the
 * given size and records the largest label dimension. layoutPolar uses that recorded size, so it
 * must follow measurePolar, and it sets each label on a circle outside the chart.
 * createAxisDrawCommand then emits the laid-out labels.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public final class RadarAxisXViewData extends RadarAxisViewData {
	private float labelMaxSize;

	public RadarAxisXViewData(TextMeasurer textMeasurer, RadarAxisX axis) {
		super(textMeasurer, axis);

	}

	/**
	 * For w 400 and h 300, the radius starts at 150. A 40×20 label at angle 0 gives (200-40)/1 =
	 * 160 and (150-20)/0 = infinity, so the radius stays 150. Subtracting the largest label
	 * dimension, 40, gives 110 before spacing is added.
	 */
	@Override
	public float measurePolar(float w, float h) {
		float hw = w * 0.5f;
		float hh = h * 0.5f;

		float radius = Math.min(hw, hh);

		if (getAxis().getLabel().isVisible()) {
			labelMaxSize = Float.MIN_VALUE;
			for (AxisLabelItemBase item : items) {
				double angle = 2 * Math.PI * getAxis().getAxisMapping()
						.valueToCoefficient(item.getIndex());
				float cos = (float) Math.abs(Math.cos(angle));
				float sin = (float) Math.abs(Math.sin(angle));
				RectF b = item.getBounds();
				radius = Math.min((hw - b.width()) / cos, radius);
				radius = Math.min((hh - b.height()) / sin, radius);
				labelMaxSize = Math.max(labelMaxSize, b.height());
				labelMaxSize = Math.max(labelMaxSize, b.width());
			}
			radius = radius - labelMaxSize;
		}
		return radius + spacing;
	}

	@Override
	public void layoutPolar(float cx, float cy, float hw, float hh) {
		// Depends on labelMaxSize recorded by measurePolar.
		float h = labelMaxSize / 2;
		float left = cx - h;
		float top = cy - h;
		float right = hw + h;
		float bottom = hh + h;
		bounds = new RectF(left, top, right, bottom);
		// Labels sit tickSize + spacing outside half the smaller side of the bounds.
		float radius = tickSize
				+ spacing
				+ Math.min(bounds.width() / 2, bounds.height() / 2);
		cx = (bounds.left + bounds.right) / 2;
		cy = (bounds.top + bounds.bottom) / 2;
		float x, y;
		AxisMapping axisMapping = getAxis().getAxisMapping();
		for (AxisLabelItemBase item : items) {
			double coef = axisMapping.valueToCoefficient(item.getIndex());
			double angle = 2 * Math.PI * coef;
			x = (float) (cx + radius * Math.cos(angle));
			y = (float) (cy + radius * Math.sin(angle));

			// Labels at exactly a quarter, half or three-quarter turn are centered horizontally;
			// every other label is aligned Near. All labels are centered vertically.
			if (coef < 0.25) {
				item.layout(x, y, Alignment.Near, Alignment.Center);
			} else if (Double.compare(coef, 0.25) == 0) {
				item.layout(x, y, Alignment.Center, Alignment.Center);
			} else if (coef < 0.5) {
				item.layout(x, y, Alignment.Near, Alignment.Center);
			} else if (Double.compare(coef, 0.5) == 0) {
				item.layout(x, y, Alignment.Center, Alignment.Center);
			} else if (coef < 0.75) {
				item.layout(x, y, Alignment.Near, Alignment.Center);
			} else if (Double.compare(coef, 0.75) == 0) {
				item.layout(x, y, Alignment.Center, Alignment.Center);
			} else {
				item.layout(x, y, Alignment.Near, Alignment.Center);
			}
		}
	}

	@Override
	protected DrawCommand createAxisDrawCommand() {
		AxisLabel label = getAxis().getLabel();
		AxisMapping axisMapping = getAxis().getAxisMapping();
		DrawColor color = getAxis().actualColor();
		float thickness = getAxis().getThickness();

		DrawCommand drawCommand = new ContainerDrawCommand();

		// draw labels
		if (label.isVisible()) {
			float width = getBounds().width();
			float height = getBounds().height();
			float radius = Math.min(width, height);
			float axisCenterX = getBounds().centerX();
			float axisCenterY = getBounds().centerY();

			// Each label item draws itself at the position set by layoutPolar.
			for (AxisLabelItemBase item : items) {

				drawCommand.addChildCommand(item.createDrawCommand());
			}
		}
		return drawCommand;
	}
}
