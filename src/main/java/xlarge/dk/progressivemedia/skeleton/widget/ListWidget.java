/*
 * Draws a vertical list of text items, each preceded by the emptyText marker. Item heights are
 * cached by updateHeights, which addItem, setWidth and setHeight call. renderTree uses those
 * cached heights to place each item, and getWrappedHeight gives the total height that results.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.ObjectList;

public final class ListWidget extends TextWidget {
    /**
     * Drawn before every item as its marker; its measured width is reserved to the left of the
     * item text.
     */
    public String emptyText = "-";
    int contentHeight;
    public ObjectList items;

    public ListWidget(
            final int pX, final int pY, final int pWidth, final int pHeight,
            final int _padding, final int _fontId) {
        // The widget has no text of its own.
        super(pX, pY, pWidth, pHeight, _padding, null, _fontId);
        items = new ObjectList();
    }

    private int getEmptyTextWidth() {
        return Font.measureText(emptyText, getFontId());
    }

    private int getItemWidth() {
        // Example: width 200, padding 5 and a marker 10 wide leave 200 - 10 - 10 = 180 for item
        // text.
        return getWidth() - (padding << 1) - getEmptyTextWidth();
    }

    @Override
    public final int getHeight() {
        return super.getHeight();
    }

    /**
     * Returns the new item count; pass update false when adding many items, then call updateHeights
     * once.
     */
    public final int addItem(final String s, final boolean update) {
        final ListItem i = new ListItem();
        i.text = s;
        i.height = 0;

        items.push(i);
        if (update) {
            // updateHeights measures every item, so adding n items with update true measures n
            // times in total.
            updateHeights();
        }

        return items.size();
    }

    // destroy
    // ---------------------------------------------------------------------------------------------------------
    @Override
    public final void destroy() {
        super.destroy();

        for (int w = 0; w < items.size(); ++w) {
            ((ListItem) items.get(w)).text = null;
        }

        items.clear();
        items = null;
    }

    /**
     * Does nothing, so the inherited text stays null; only the items are drawn.
     */
    @Override
    public final void setTextId(int stringId) {
    }

    @Override
    public final void renderTree() {
        final int x = getInnerX() + padding;
        final int w = getItemWidth();

        int y = getInnerY() + padding;
        int height = super.getHeight() - (padding << 1);

        if (centered) {
            // Example: inner height 100 and wrapped height 60 move y down by 20.
            y += ((height - getWrappedHeight()) >> 1);
        } else {
            y += (padding >> 1);
        }

        final int emptyWidth = getEmptyTextWidth();

        // draw items
        for (int w2 = 0; w2 < items.size(); ++w2) {
            final ListItem i = (ListItem) items.get(w2);

            // The item's wrapped block height: y moves by half of it before drawing and half after.
            y += i.height >> 1;

            Graphics.drawText(x, y - (i.height >> 1), emptyText, getFontId());
            // The text box starts right after the marker and is as tall as the item's cached
            // height.
            SkinRenderer.drawTextBox(i.text, getFontId(), x + emptyWidth, y - (i.height >> 1), w, i.height, 0, 0, false);

            // Example: an item 20 high with padding 4 moves y by 10, then by 14, so the next item
            // starts 24 lower.
            y += (i.height >> 1) + padding;
        }
    }

    public final ListItem getItem(final int index) {
        return (ListItem) items.get(index);
    }

    @Override
    final public int getWrappedHeight() {
        // Matches renderTree's padding of one per item plus one. Example: contentHeight 60, 3
        // items and padding 4 give 60 + 16 = 76.
        return contentHeight + (padding * (items.size() + 1));
    }

    final public void updateHeights() {
        contentHeight = 0;

        final int w = getItemWidth();

        for (int x = 0; x < items.size(); ++x) {
            ListItem m = (ListItem) items.get(x);
            // Heights depend on the item width, so any resize must call this again.
            m.height = SkinRenderer.textBlockHeight(m.text, getFontId(), w, 0);
            contentHeight += m.height;
        }
    }

    @Override
    public final void setHeight(int h) {
        super.setHeight(h);
        updateHeights();
    }

    @Override
    public final void setWidth(int w) {
        super.setWidth(w);
        updateHeights();
    }
}
