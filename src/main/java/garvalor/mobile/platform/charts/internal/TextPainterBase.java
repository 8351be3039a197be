/*
 * Holds the shared state for painting a text label inside a box and builds its draw command. A
 * subclass supplies the placement through calculateAcutalBounds and offset, and getBounds computes
 * the box once on first use and then caches it. createDrawCommandInternal turns a box into stacked
 * child commands for fill, border and text, using the colors and styles from the properties
 * provider.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.draw.BoundedTextDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public abstract class TextPainterBase {
   protected RectF bounds;
   protected String text;
   protected Dimension textSize;
   protected ITextPropertiesProvider propertiesProvider;
   protected float width;
   protected float height;

   protected TextPainterBase(String text, Dimension dimension, ITextPropertiesProvider propertiesProvider) {
      this.text = text;
      // A new Dimension is built from the argument, so later changes to the caller's object do not
      // reach this painter.
      this.textSize = new Dimension(dimension);
      this.propertiesProvider = propertiesProvider;
      // Rounded up to whole units, so a measured width of 12.3 becomes 13 and the text is not
      // clipped by a fractional shortfall.
      this.width = (float)Math.ceil((double)dimension.width);
      this.height = (float)Math.ceil((double)dimension.height);
   }

   public abstract void offset(float dx, float dy);

   public RectF getBounds() {
      // Bounds are computed lazily on the first call and reused afterwards.
      if(this.bounds == null) {
         this.calculateBounds();
      }

      return this.bounds;
   }

   protected void calculateBounds() {
      this.bounds = this.calculateAcutalBounds();
   }

   protected abstract RectF calculateAcutalBounds();

   public abstract DrawCommand createDrawCommand(DrawColor color);

   /**
    * Children are added in the order fill, border, text, so the text is painted last and stays on
    * top. The fill is skipped when the back color is empty and the border when no border style is
    * set.
    */
   protected DrawCommand createDrawCommandInternal(RectF bounds, DrawColor color) {
      ContainerDrawCommand command = new ContainerDrawCommand();
      DrawColor drawColor;
      if(!this.propertiesProvider.getBackColor().isEmpty()) {
         drawColor = this.propertiesProvider.getBackColor();
         command.addChildCommand(this.propertiesProvider.getFillStyle().createDrawCommand(bounds, drawColor));
      }

      if(this.propertiesProvider.getBorderStyle() != null) {
         drawColor = this.propertiesProvider.getBorderColor(color);
         command.addChildCommand(this.propertiesProvider.getBorderStyle().createDrawCommand(bounds, drawColor, this.propertiesProvider.getBorderStyle().getThickness()));
      }
      drawColor = this.propertiesProvider.getTextColor(color);
      command.addChildCommand(new BoundedTextDrawCommand(this.text, this.propertiesProvider.getFont(), drawColor, bounds));
      return command;
   }
}
