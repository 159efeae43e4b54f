package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.util.StringTable;

public class TextWidget extends Node {
    protected String text;
    protected int padding;
    protected int fontId;
    protected int textColor;
    protected boolean centered;

    public TextWidget(final int pX, final int pY, final int pWidth, final int pHeight, final int _padding, final String _text, final int _fontId) {
        super(pX, pY, pWidth, pHeight);

        padding = 0;
        fontId = 0;
        textColor = 0;
        centered = true;

        text = _text;
        padding = _padding;
        fontId = _fontId;
    }

    public void setTextId(int stringId) {
        text = StringTable.getString(stringId);
    }

    public final void setText(String s) {
        text = s;
    }

    @Override
    public int computeFocus() {
        int c = super.computeFocus();

        final int x = getAbsoluteX();
        final int y = getAbsoluteY();
        final int w = getWidth();
        final int h = getHeight();

        // The value 0xfffffe from the parent is replaced by the first or second colour when a
        // touch is pressed, or pressed and released, inside the widget.
        if (c == 0xfffffe) {
            if (GestureTracker.isPressedInside(x, y, x + w, y + h)) {
                c = colors[0];
            } else if (GestureTracker.isReleasedInside(x, y, x + w, y + h)) {
                c = colors[1];
            }
        }
        return c;
    }

    public final void setCentered(final boolean center) {
        centered = center;
    }

    @Override
    public void renderTree() {
        // Nothing is drawn, not even children, while text is null.
        if (text != null) {
            SkinRenderer.drawTextBox(text, fontId, getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight(), padding, textColor, centered);
            super.renderTree();
            // The outline is drawn only when drawOutlines is set, after the children.
            if (drawOutlines) {
                Graphics.drawRect(getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
            }
        }
    }

    public final String getText() {
        return text;
    }

    public final void setTextColor(int c) {
        textColor = c;
    }

    public final int getFontId() {
        return fontId;
    }

    public final int getMargin() {
        return padding;
    }

    public int getWrappedHeight() {
        // Returns the wrapped text block height for the current width; 0 when there is no text.
        return (text != null) ? SkinRenderer.textBlockHeight(text, fontId, getWidth(), padding) : 0;
    }

    public final int getTextWidth() {
        // Single-line width measured with the font; 0 when there is no text.
        return (text != null) ? Font.measureText(text, fontId) : 0;
    }
}
