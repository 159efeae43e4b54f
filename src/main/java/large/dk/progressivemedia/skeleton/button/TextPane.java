/*
 * A ScrollPane whose children are all Labels, each sized to the pane width less padding and
 * scrollbar, with its height taken from getWrappedHeight. Any change of size or padding calls
 * initialize, which resizes every label and lays the stack out again. addItem is disabled, so
 * children can only enter through addText or addTextItem. The constructor passes -1 as the focus
 * index, so no focus sprite is drawn.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextRenderer;

public final class TextPane extends ScrollPane
{
    public TextPane(final int p_x, final int p_y, final int p_width, final int p_height)
    {
        super(-1, p_x, p_y, p_width, p_height);
    }

    /**
     * Example: pane width 240 with paddingX 10 gives a label width of 240 - 20 - 6 = 214.
     */
    private void layoutText(final Label l)
    {
        l.setWidth(this.getWidth() - (this.paddingX * 2) - this.getScrollbarThickness());
        l.setHeight(l.getWrappedHeight());
    }

    public final int addText(final String string, final int style, final boolean addFirst, final boolean p_update)
    {
    	Label l = new Label(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 0, string, style);
        // addFirst only chooses text alignment 1 or 0; the label is appended in both cases.
        if (addFirst)
        {
            l.setTextAlign(1);
        }
        else
        {
            l.setTextAlign(0);
        }
        return this.addTextItem(l, p_update);
    }

    /**
     * Always returns -1 without adding the node.
     */
    @Override
    public final int addItem(final SceneNode sceneNode, final boolean p_update)
    {
        return -1;
    }

    public final int addTextItem(final Label l, final boolean p_update)
    {
        l.setWrap(false);
        this.layoutText(l);
        return super.addItem(l, p_update);
    }

    public final void setSize(final int p_width, final int p_height)
    {
        super.setWidth(p_width);
        super.setHeight(p_height);
        this.initialize();
    }
    
    @Override
    public final void tickChildren()
    {
        super.tickChildren();
    }

    @Override
    public final void setPaddingX(final int px)
    {
        super.setPaddingX(px);
        this.initialize();
    }

    @Override
    public final void setPaddingY(final int py)
    {
        super.setPaddingY(py);
        this.initialize();
    }

    public final Label getItem(final int n)
    {
        return (Label)this.items.get(n);
    }

    @Override
    protected final boolean needsScrollbar()
    {
        // True whenever the content is taller than the pane. In ScrollPane.tickChildren this only
        // gates the horizontal bar, which still draws nothing unless the content is wider than the
        // content area.
        return this.contentHeight > this.getHeight() || super.needsScrollbar();
    }

    /**
     * Labels are resized before layoutItems runs, so the stack uses their new heights.
     */
    public final void initialize()
    {
        for (int i = 0; i < this.items.size(); ++i)
        {
            this.layoutText((Label)this.items.get(i));
        }
        this.layoutItems();
    }

    @Override
    public final void setWidth(final int p_width)
    {
        super.setWidth(p_width);
        this.initialize();
    }

    @Override
    public final void setHeight(final int p_height)
    {
        super.setHeight(p_height);
        this.initialize();
    }
}
