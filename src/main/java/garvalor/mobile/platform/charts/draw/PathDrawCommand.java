/*
 * Draws one Android Path, with a fill and an outline built from its styles each time it runs.
 * executeInternal saves the graphics state, draws, and restores the state in finally, so changes
 * made while drawing don't carry into later commands, even after an exception.
 */
package garvalor.mobile.platform.charts.draw;

import android.graphics.Path;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.IGraphics;

public class PathDrawCommand extends DrawCommand {
    private Path path;
    private DrawColor color;
    private FillStyle fillStyle;
    private BorderStyle borderStyle;

    public PathDrawCommand(Path path, DrawColor color, FillStyle fillStyle, BorderStyle borderStyle) {
        this.path = path;
        this.color = color;
        this.fillStyle = fillStyle;
        this.borderStyle = borderStyle;
    }

    @Override
    protected void executeInternal(IGraphics g) {
        g.saveState();
        try {
            g.drawPath(path, getBrush(), getPen());
        } finally {
            g.restoreState();
        }
    }

    /**
     * Builds a new pen on every call; with no border style it returns null, and
     * Graphics2D.drawPath then draws no outline.
     */
    public ChartPen getPen() {
        return borderStyle != null ? borderStyle.createPen() : null;
    }

    public ChartBrush getBrush() {
        // Builds a new brush from the fill style and this command's color; with no fill style it
        // returns null and the path is not filled.
        return fillStyle != null ? fillStyle.createBrush(color) : null;
    }

}
