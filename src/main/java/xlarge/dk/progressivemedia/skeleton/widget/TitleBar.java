/*
 * A horizontal strip of child widgets, such as the text links addText makes, that scrolls from
 * right to left when it is wider than the panel. entries keeps the children in order;
 * layoutEntries places them from scrollOffset and hides those off the panel, and computeFocus
 * moves the offset by frame time after a start delay and wraps it. renderTree clips drawing to the
 * panel while scrolling. After adding children, updateScrolling decides whether scrolling is
 * needed. destroy nulls entries, so no method that touches the list may run afterwards.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameMain;

public final class TitleBar extends Node {
    /**
     * Pixels per second, set to 50 by the constructor.
     */
    private float scrollSpeed;
    /**
     * Seconds left before scrolling starts; counts down in computeFocus.
     */
    private float delay;
    private boolean scrolling;
    /**
     * x of the first child relative to the panel, in pixels; it goes negative as the strip moves
     * left.
     */
    private float scrollOffset;
    private ObjectList entries;

    /**
     * The cast is unchecked, and index must lie in 0..size-1.
     */
    public final Node getEntry(final int index) {
        return (Node) entries.get(index);
    }

    // destroy
    // ---------------------------------------------------------------------------------------------------------
    @Override
    public final void destroy() {
        // Only the list is emptied here; clearChildren is the method that destroys each child.
        entries.clear();
        entries = null;

        super.destroy();
    }

    public final void setScrollOffset(final float offs) {
        scrollOffset = offs;
    }

    public final void addText(final String text, final int fontId, final String url, final boolean relayout) {
        // The url is kept only when the text is non-empty, so empty entries are never links.
        final String t = (text == null || text.length() == 0) ? null : url;

        final int w = Font.measureText(text, fontId);

        // Height is the font ascent only.
        final int h = Font.ascent[fontId];

        // Created at 0,0; the real position comes from layoutEntries.
        final LinkWidget lw = new LinkWidget(0, 0, w, h, 0, text, fontId, t);
        lw.setCentered(true);
        lw.setTextColor(0x000000);

        // Passing relayout false lets a caller add several entries and lay them out once at the
        // end.
        addWidget(lw, relayout);
    }

    public final void addWidget(final Node n, final boolean relayout) {
        entries.push(n);
        addChild(n);

        if (relayout) {
            layoutEntries();
        }
    }

    public TitleBar(final int pX, final int pY, final int pWidth, final int pHeight) {
        super(pX, pY, pWidth, pHeight);

        // scroll from right side to left side
        scrollSpeed = 50.0f;
        delay = 1.5f;
        scrolling = true;
        scrollOffset = 0.0f;

        entries = new ObjectList();
    }

    @Override
    public final int computeFocus() {
        // The delay counts down in seconds from frameTime in milliseconds before scrolling starts.
        if (delay > 0.0f) {
            // With 16 ms frames, the 1.5 s delay runs out after 94 frames.
            delay -= (float) GameMain.frameTime / 1000.0f;
        }

        // Layout runs before the offset moves, so children are drawn this frame at the previous
        // frame's offset.
        int totalWidth = layoutEntries();
        if ((delay <= 0.0f) && scrolling) {
            // Clamped so that a long last frame cannot leave the delay negative.
            delay = 0.0f;
            // At 50 pixels per second a 20 ms frame moves the strip 1 pixel left.
            scrollOffset -= 1.0f * scrollSpeed * (float) GameMain.frameTime / 1000.0f;
        }

        // Once the whole strip has left on the left it restarts just past the right edge.
        if (scrolling && (scrollOffset < -totalWidth)) {
            // Example: a strip 300 wide in a 200-wide panel wraps once the offset drops below
            // -300, and restarts at 200.
            scrollOffset = getWidth();
        }

        return super.computeFocus();
    }

    public final void setScrolling(final boolean scroll) {
        scrolling = scroll;
        // Turning scrolling on restarts the 1.5 second delay and resets the offset.
        if (scrolling) {
            resetScroll();
        } else {
            // With scrolling off, the strip sits at its start with no pending delay.
            scrollOffset = 0.0f;
            delay = 0.0f;
        }
    }

    @Override
    final public void renderTree() {
        if (scrolling) {
            // Clipping to the panel's columns only while scrolling keeps sliding children from
            // drawing outside it.
            SkinRenderer.drawClipped(getInnerX(), 0, getWidth(), Graphics.designHeight);
        }

        super.renderTree();

        if (scrolling) {
            SkinRenderer.restoreClip();
        }
    }

    /**
     * Lays children out in a row from the scroll offset, with half the panel width between
     * neighbours, and hides those fully outside.
     */
    public final int layoutEntries() {
        int totalWidth = 0;

        for (int w = 0; w < entries.size(); ++w) {
            final Node n = (Node) entries.get(w);

            n.setPositionOffset(
                    (int) scrollOffset + totalWidth,
                    (getHeight() - n.getHeight()) >> 1);

            totalWidth += n.getWidth();

            if (w < entries.size() - 1) {
                // No gap after the last child, so two children 100 wide in a 200 panel total 300.
                totalWidth += (getWidth() >> 1);
            }

            // Uses the position just set: a child stays visible when any part of it, edges
            // included, lies within 0..width.
            n.setVisible((n.getLeft() <= getWidth()) && (n.getRight() >= 0));
        }

        return totalWidth;
    }

    public final void resetScroll() {
        if (scrolling) {
            // The delay restarts only while scrolling; with scrolling off it stays 0.
            delay = 1.5f;
        }

        scrollOffset = 0.0f;
    }

    // make sure scrolling is on if text is too large
    // ---------------------------------------------------------------------------------------------------------
    public final void updateScrolling() {
        // Scrolling is needed only when the laid out strip is wider than the panel.
        setScrolling(layoutEntries() > getWidth());
    }

    public final void clearChildren() {
        // Walks backwards so removeAt does not shift entries still to be visited.
        for (int w = entries.size() - 1; w >= 0; --w) {
            final Node n = getEntry(w);

            // Removed from the list before it is destroyed, so getEntry never returns a destroyed
            // child.
            entries.removeAt(w);

            // destroy child object
            removeChild(n);
            n.destroy();
        }
    }
}
