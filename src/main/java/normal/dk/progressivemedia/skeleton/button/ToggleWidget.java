/*
 * A node covering the design area that starts hidden; while hidden it draws nothing, and
 * updateTree returns 0xfffffe without running the base tree update.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;

public final class ToggleWidget extends Node
{
    public ToggleWidget()
    {
        super(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        visible = false;
    }

    @Override
    public final void update()
    {
        if(visible)
        {
            super.update();
        }
    }

    @Override
    public final int updateTree()
    {
        // Hidden widgets skip their subtree's update pass entirely.
        int retVal = !visible ? 0xfffffe : super.updateTree();
        return retVal;
    }
    
    public ToggleWidget(int x, int y, int width, int height)
    {
        super(4, y, width, height);
        visible = false;
    }
}
