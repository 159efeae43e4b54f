/*
 * A text node that draws its string wrapped inside its own rectangle, using its font, padding,
 * alignment and wrap setting. It also turns a generic touch event into one of its own event codes.
 * Text can be set directly or looked up from StringTable by key; null text draws nothing and
 * measures as zero.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.util.StringTable;

public class Label extends SceneNode {

    protected int padding = 0;
    protected int font = 0;
    protected int textAlign = 0;
    protected boolean wrap = true;
    protected String text;

    public Label(int x, int y, int w, int h, int padding, String text, int font) {
        super(x, y, w, h);
        this.text = text;
        this.padding = padding;
        this.font = font;
    }

    public void setTextFromTable(int textKey) {
        text = StringTable.getString(textKey);
    }

    public final void setText(String text) {
        this.text = text;
    }

    @Override
    public int updateAndGetEvent() {
        int event = super.updateAndGetEvent();
        int left = getAbsoluteX();
        int top = getAbsoluteY();
        int w = getWidth();
        int h = getHeight();
        // Replace the 0xfffffe event with an event code picked by the current touch state
        if(event == 0xfffffe)
            if(TouchTracker.isTouchStartInRect(left, top, left + w, top + h))
                event = eventCodes[0];
            else
            if(TouchTracker.isTapInRect(left, top, left + w, top + h))
                event = eventCodes[1];
        // A touch start inside takes priority over a tap; if the sentinel comes back with neither,
        // it is returned unchanged, as is any other event.
        return event;
    }

    public final void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    @Override
    public void tickChildren() {
        // With null text, children are not ticked and the debug outline is skipped as well.
        if(text != null)
        {
            MenuLayout.drawWrappedText(text, font, getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight(), padding, textAlign, wrap);
            super.tickChildren();
            if(debugMode)
                TextRenderer.drawRect(getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
        }
    }

    public final String getText() {
        return text;
    }

    public final void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public final int getFont() {
        return font;
    }

    public final int getPadding() {
        return padding;
    }

    /**
     * Asks MenuLayout.measureTextWidth for the text fitted to the node's width with this padding;
     * TextBlock replaces this with its own sum over its lines.
     */
    public int getWrappedHeight() {
        if(text != null)
            return MenuLayout.measureTextWidth(text, font, getWidth(), padding);
        else
            return 0;
    }

    public final int getTextWidth() {
        if(text != null)
            return FontTable.measureWidth(text, font);
        else
            return 0;
    }
}
