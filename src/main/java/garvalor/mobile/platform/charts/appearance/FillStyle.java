/*
 * Describes how a chart element's area is filled: a fill mode, a second colour and a gradient
 * direction. The brush and draw-command factories turn these settings plus caller-supplied colours
 * into a ChartBrush, adding a Gradient only in Gradient mode when the end colour is non-empty.
 * readFromXml loads the settings from an XML element, and assign copies them from another
 * FillStyle during cloning.
 */
package garvalor.mobile.platform.charts.appearance;

import android.graphics.RectF;

import org.w3c.dom.Element;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RectangleDrawCommand;
import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.Gradient;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.utils.XmlUtils;

/// <summary>
/// Represents the style used to fill the area of an object.
/// <seealso cref="FillMode"/>
/// <seealso cref="GradientMode"/>
/// </summary>
public class FillStyle extends ChartElement {
    /**
     * Defaults: no fill, an empty second colour and a left-to-right gradient.
     */
    private FillMode fillMode = FillMode.None;
    private DrawColor color2 = DrawColor.EMPTY;
    private GradientMode gradientMode = GradientMode.LeftToRight;

    /**
     * Parentless constructor; createObjectForClone uses it to make a fresh instance with default
     * fields.
     */
    public FillStyle() {

    }

    public FillStyle(ChartElement parent) {
        this(parent, FillMode.None, DrawColor.EMPTY);
    }

    public FillStyle(ChartElement parent, FillMode mode, DrawColor color2) {
        super(parent);
        this.fillMode = mode;
        this.color2 = color2;
    }

    @Override
    protected ChartElement createObjectForClone() {
        return new FillStyle();
    }

	/// <summary>
	/// Gets the <see cref="FillMode"/> property.
	/// </summary>
	/// <value>One of the <see cref="FillMode"/> enumeration members, specifying the style used to fill an object.</value>
	/// <remarks>
	/// Property <see cref="FillStyle.Color2"/> affects only on <c>FillMode.Gradient</c> setting.
	/// <seealso cref="FillMode"/>
	/// <seealso cref="FillStyle.Color2"/>
	/// <seealso cref="FillStyle.GradientMode"/>
	/// </remarks>
    public FillMode getFillMode() {
        return fillMode;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public GradientMode getGradientMode() {
        return gradientMode;
    }

    public void setGradientMode(GradientMode gradientMode) {
        this.gradientMode = gradientMode;
    }

    @Override
    public void assign(ChartElement source) {
        super.assign(source);
        // A source of another element type updates only the base-class state.
        if (FillStyle.class.isInstance(source)) {
            FillStyle style = (FillStyle) source;
            this.fillMode = style.fillMode;
            this.color2 = style.color2;
            this.gradientMode = style.gradientMode;
        }
    }

    public DrawCommand createDrawCommand(RectF rect, DrawColor defaultColor) {
        // Each shorter overload passes DrawColor.EMPTY for the colours it leaves out, ending in
        // the four-argument form.
        return createDrawCommand(rect, defaultColor, DrawColor.EMPTY);
    }

    public DrawCommand createDrawCommand(RectF rect, DrawColor defaultColor,
            DrawColor pen1) {
        return createDrawCommand(rect, defaultColor, pen1, DrawColor.EMPTY);
    }

    public DrawCommand createDrawCommand(RectF rect, DrawColor defaultColor,
            DrawColor pen1, DrawColor pen2) {
        // The brush is built by the three-colour createBrush, with pen1 as the gradient end and
        // pen2 as the middle colour.
        return new RectangleDrawCommand(rect, createBrush(defaultColor, pen1,
                pen2), null);
    }

    public void setColor2(DrawColor color) {
        this.color2 = color;
    }

    public DrawColor getColor2() {
        return color2;
    }

    public ChartBrush createBrush(DrawColor defaultColor) {
        // The stored color2 is the gradient end colour here.
        return createBrush(defaultColor, color2);
    }

    public ChartBrush createBrush(DrawColor defaultColor, DrawColor pen2) {
        ChartBrush brush = new ChartBrush();
        brush.setColor(defaultColor);
        // A gradient runs from defaultColor to pen2 only in Gradient mode; every other mode yields
        // a brush with only the plain colour.
        if (fillMode == FillMode.Gradient && !pen2.isEmpty()) {
            brush.setGradient(new Gradient(defaultColor, pen2, gradientMode));
        }
        return brush;
    }

    /**
     * In the three-colour form, pen1 is the gradient end and pen2 the optional middle colour. The
     * gradient exists only when pen1 is non-empty; the middle colour is set only when pen2 is
     * non-empty.
     */
    public ChartBrush createBrush(DrawColor defaultColor, DrawColor pen1,
            DrawColor pen2) {
        ChartBrush brush = new ChartBrush();
        brush.setColor(defaultColor);
        if (fillMode == FillMode.Gradient && !DrawColor.isEmpty(pen1)) {
            Gradient gradient = new Gradient(defaultColor, pen1, gradientMode);
            if (!DrawColor.isEmpty(pen2)) {
                gradient.setMiddleColor(pen2);
            }
            brush.setGradient(gradient);
        }
        return brush;
    }

    public void readFromXml(Element e) {
    	String value = XmlUtils.readElementString(e, "FillMode");
    	// A missing FillMode element or an unrecognised value keeps the current mode.
    	if (value != null) {
    		if (value.equals("None")) {
    			fillMode = FillMode.None;
    		} else if (value.equals("Solid")) {
    			fillMode = FillMode.Solid;
    		} else if (value.equals("Gradient")) {
    			fillMode = FillMode.Gradient;
    		} else if (value.equals("Hatch")) {
    			fillMode = FillMode.Hatch;
    		}
    	}
		Element options = XmlUtils.firstElementWithName(e, "Options");
		if (options != null) {
			// Options is only read when it has child nodes; then a missing Color2 resets color2 to
			// DrawColor.EMPTY, which turns the gradient off in createBrush.
			if (options.getChildNodes().getLength() > 0) {
				color2 = XmlUtils.readColor(options, "Color2");
				color2 = color2 == null ? DrawColor.EMPTY : color2;
				value = XmlUtils.readElementString(options,
						"RectangleGradientMode");
				// Unknown RectangleGradientMode strings leave gradientMode unchanged.
				if (value != null) {
					if (value.equals("LeftToRight")) {
						gradientMode = GradientMode.LeftToRight;
					} else if (value.equals("RightToLeft")) {
						gradientMode = GradientMode.RightToLeft;
					} else if (value.equals("TopToBottom")) {
						gradientMode = GradientMode.TopToBottom;
					} else if (value.equals("BottomToTop")) {
						gradientMode = GradientMode.BottomToTop;
					} else if (value.equals("BottomLeftToTopRight")) {
						gradientMode = GradientMode.BottomLeftToTopRight;
					} else if (value.equals("BottomRightToTopLeft")) {
						gradientMode = GradientMode.BottomRightToTopLeft;
					} else if (value.equals("FromCenterHorizontal")) {
						gradientMode = GradientMode.FromCenterHorizontal;
					} else if (value.equals("FromCenterVertical")) {
						gradientMode = GradientMode.FromCenterVertical;
					} else if (value.equals("ToCenterHorizontal")) {
						gradientMode = GradientMode.ToCenterHorizontal;
					} else if (value.equals("ToCenterVertical")) {
						gradientMode = GradientMode.ToCenterVertical;
					} else if (value.equals("TopLeftToBottomRight")) {
						gradientMode = GradientMode.TopLeftToBottomRight;
					} else if (value.equals("TopRightToBottomLeft")) {
						gradientMode = GradientMode.TopRightToBottomLeft;
					}
				}
			}
		}
    }
}
