/*
 * Draws a list of lines stacked inside padding, each prefixed by a separator string. Each
 * TextLine's width field holds the size MenuLayout.measureTextWidth returns for that line.
 * tickChildren uses that size as the line's vertical extent, and the sizes sum to contentHeight.
 * Sizes are refreshed by updateLineWidths, which runs from addLine with regen and from setWidth
 * and setHeight.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.ObjectList;

public final class TextBlock extends Label {

    int contentHeight;
    public String separator;
    public ObjectList lines;

    public TextBlock(int x, int y, int width, int height, int padding, int font)
    {
        super(x, y, width, height, padding, null, font);
        separator = "-";
        lines = new ObjectList();
    }

    private int separatorWidth()
    {
        return FontTable.measureWidth(separator, getFont());
    }

    private int valueWidth()
    {
        // The text area beside the separator: width 120, padding 4 and a separator 8 wide give
        // 104.
        return(getWidth() - (padding << 1)) - separatorWidth();
    }

    @Override
    public final int getHeight()
    {
        return super.getHeight();
    }

    public final int addLine(String text, boolean regen)
    {
        // Returns the new line count; without regen, the line stays sized 0 until updateLineWidths
        // runs.
        TextLine line = new TextLine();
        line.text = text;
        line.width = 0;
        lines.push(line);
        if(regen)
            updateLineWidths();
        return lines.size();
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        for (int i = 0; i < lines.size(); i++)
            ((TextLine)lines.get(i)).text = null;
        lines.clear();
        lines = null;
    }

    /**
     * Does nothing, so the inherited text stays null; the content comes only from lines.
     */
    @Override
    public final void setTextFromTable(int textKey)
    {
    }

    @Override
    public final void tickChildren()
    {
        int x = getAbsoluteLeft() + padding;
        int y = getAbsoluteTop() + padding;

        int vw = valueWidth();
        int vh = super.getHeight() - (padding << 1);
        if(wrap)
            y = y + (vh - getWrappedHeight() >> 1);
        else
            y = y + (padding >> 1);
        int sw = separatorWidth();
        // Each line: separator glyph on the left, wrapped text beside it
        for (int k = 0; k < lines.size(); k++)
        {
            TextLine line = (TextLine)lines.get(k);
            // cy minus half the size equals y, so each line is drawn at y. y then advances by
            // twice the half size plus padding, so a size of 11 advances by 10 plus padding.
            int cy = y + (line.width >> 1);
            TextRenderer.drawText(x, cy - (line.width >> 1), separator, getFont());
            MenuLayout.drawWrappedText(line.text, getFont(), x + sw, cy - (line.width >> 1), vw, line.width, 0, 0, false);
            y = cy + ((line.width >> 1) + padding);
        }

    }

    public final TextLine getLine(int lineIndex)
    {
        return (TextLine)lines.get(lineIndex);
    }

    @Override
    public final int getWrappedHeight()
    {
        // Three lines sized 10 with padding 4 give 30 + 4*4 = 46: one padding above each line and
        // one below the last.
        return contentHeight + padding * (lines.size() + 1);
    }

    public final void updateLineWidths()
    {
        contentHeight = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            TextLine line = getLine(i);
            line.width = MenuLayout.measureTextWidth(line.text, getFont(), valueWidth(), 0);
            contentHeight += line.width;
        }

    }

    @Override
    public final void setWidth(int width)
    {
        // A new width changes valueWidth, so every line is re-measured.
        super.setWidth(width);
        updateLineWidths();
    }

    @Override
    public final void setHeight(int height)
    {
        super.setHeight(height);
        updateLineWidths();
    }
}
