/*
 * Builds a tree of drawing steps: each command draws itself through an IGraphics, then runs its
 * children depth first in the order they were added. Subclasses supply executeInternal, and
 * beforeExecute and afterExecute bracket the whole pass but do nothing by default.
 */
package garvalor.mobile.platform.charts.draw;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.graphics.IGraphics;

public abstract class DrawCommand {
    // 子Draw命令
    protected ArrayList<DrawCommand> children = null;

    /**
     * The list is created even when the command is null, so a null argument still leaves an empty
     * list; null commands are never stored.
     */
    public void addChildCommand(DrawCommand command) {
        if (children == null) {
            children = new ArrayList<DrawCommand>();
        }
        if (command != null) {
            children.add(command);
        }
    }

    public void execute(IGraphics g) {
        beforeExecute(g);
        try {
            executeInternal(g);
            if (children != null) {
                for (DrawCommand command : children) {
                    command.execute(g);
                }
            }
        } finally {
            // Runs in finally, so it always pairs with beforeExecute, even when this command or
            // any child throws; children run inside that bracket.
            afterExecute(g);
        }
    }

    /**
     * 执行子Draw命令
     * 
     * @param g
     */
    public void executeChildrenCommands(IGraphics g) {
        // Runs only the children, without this command's hooks or its own executeInternal.
        if (children != null) {
            for (DrawCommand command : children) {
                command.execute(g);
            }
        }
    }

    protected void beforeExecute(IGraphics g) {
    }

    protected void afterExecute(IGraphics g) {
    }

    protected abstract void executeInternal(IGraphics g);
}
