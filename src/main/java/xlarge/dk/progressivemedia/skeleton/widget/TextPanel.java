/*
 * Shows a scrolling list of wrapped text items. Each TextWidget is given the panel width less both
 * paddings and the scrollbar thickness, and its height is set to its wrapped text height before it
 * joins the column. The size and padding setters re-measure every item through initialize and then
 * re-lay out, so the text rewraps when the width changes. Items enter only through addItem or
 * addText, because addChild returns -1 and adds nothing.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;

public final class TextPanel extends ScrollPanel
{

    public TextPanel(int x, int y, int width, int height)
    {
        super(-1, x, y, width, height);
    }

    private void layoutItem(TextWidget item)
    {
        item.setWidth(getWidth() - (paddingX << 1) - getScrollbarThickness());
        item.setHeight(item.getWrappedHeight());
    }

    public final int addText(String s, int fontId, boolean centered, boolean addToTree)
    {
        // The widget starts at the design screen size; addItem then replaces its width and height.
        TextWidget item = new TextWidget(0, 0, Graphics.designWidth, Graphics.designHeight, 0, s, fontId);
        if (centered)
            item.setTextColor(1);
        else
            item.setTextColor(0);
        return addItem(item, addToTree);
    }

    @Override
    public final int addChild(Node child, boolean addToTree)
    {
        return -1;
    }

    public final int addItem(TextWidget item, boolean addToTree)
    {
        item.setCentered(false);
        layoutItem(item);
        return super.addChild(item, addToTree);
    }

    public final void setSize(int width, int height)
    {
        // The base setters skip this class's overrides, so initialize runs once, after both sizes
        // change.
        super.setWidth(width);
        super.setHeight(height);
        initialize();
    }

    @Override
    public final void renderTree()
    {
        super.renderTree();
    }

    @Override
    public final void setPaddingX(int i)
    {
        super.setPaddingX(i);
        initialize();
    }

    @Override
    public final void setPaddingY(int i)
    {
        super.setPaddingY(i);
        initialize();
    }

    public final TextWidget getItem(int index)
    {
        return (TextWidget)entries.get(index);
    }

    @Override
    protected final boolean showsHorizontalBar()
    {
        // Also shows the horizontal bar whenever content is taller than the panel.
        return super.contentHeight > getHeight() || super.showsHorizontalBar();
    }

    /**
     * This is separate from ScrollPanel's private initialize, which is the one the base
     * constructor calls.
     */
    public final void initialize()
    {
        for (int idx = 0; idx < entries.size(); idx++)
            layoutItem((TextWidget)entries.get(idx));

        layoutChildren();
    }

    @Override
    public final void setHeight(int height)
    {
        super.setHeight(height);
        initialize();
    }

    @Override
    public final void setWidth(int width)
    {
        super.setWidth(width);
        initialize();
    }
}
