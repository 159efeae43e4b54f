/*
 * A horizontal ticker bar. Items sit in a row separated by half the bar width and are shifted by
 * scrollOffset. After a start pause of 1.5, scrolling moves the row left by 0.75 of scrollSpeed
 * per 1000 frameDelta units. The row wraps back to the right edge once it has fully passed.
 * layoutItems both positions the items and returns the row length, which updateScrolling compares
 * with the bar width to decide whether to scroll.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameMain;

public final class TitleBar extends SceneNode {

    private float scrollSpeed;
    private float pauseTime;
    private boolean scrolling;
    private float scrollOffset;
    private ObjectList items;

    public TitleBar(int x, int y, int w, int h)
    {
        super(x, y, w, h);
        scrollSpeed = 50F;
        pauseTime = 1.5F;
        scrolling = true;
        scrollOffset = 0.0F;
        items = new ObjectList();
    }

    public final SceneNode getItem(int index)
    {
        return (SceneNode)items.get(index);
    }

    @Override
    public final void dispose()
    {
        items.clear();
        items = null;
        super.dispose();
    }

    public final void setScrollOffset(float offsetX)
    {
        scrollOffset = offsetX;
    }

    public final void addLabel(String text, int font, String url, boolean autoLayout)
    {
        if(text == null || text.length() == 0)
            url = null;
        // Empty text gets no url, so that label opens nothing; the label is sized to its measured
        // text width and the font's glyph height.
        LinkLabel label = new LinkLabel(0, 0, FontTable.measureWidth(text, font), FontTable.glyphHeight[font], 0, text, font, url);
        label.setWrap(true);
        label.setTextAlign(0);
        addItem(label, autoLayout);
    }

    public final void addItem(SceneNode item, boolean autoLayout)
    {
        items.push(item);
        addChild(item);
        if(autoLayout)
            layoutItems();
    }

    @Override
    public final int updateAndGetEvent()
    {
        if(pauseTime > 0.0F)
            pauseTime -= GameMain.frameDelta / 1000F;
        // Items are placed with the offset from before this frame's step, so positions trail the
        // offset by one update.
        int cursorX = layoutItems();
        // After the start pause, scroll left and wrap around once all items are gone
        if(pauseTime <= 0.0F && scrolling)
        {
            pauseTime = 0.0F;
            scrollOffset -= 0.75F * scrollSpeed * GameMain.frameDelta / 1000F;
        }
        // Width 100 with items of 60 and 40 gives a row of 60+50+40 = 150, so once the offset
        // drops below -150 it jumps to 100 and the row re-enters from the right.
        if(scrolling && scrollOffset < (float)(-cursorX))
            scrollOffset = getWidth();
        return super.updateAndGetEvent();
    }

    public final void setScrolling(boolean scrolling)
    {
        this.scrolling = scrolling;
        if(scrolling)
            resetScroll();
        else
        {
            // Turning scrolling off pins the row at the left edge with no pending pause.
            scrollOffset = 0.0F;
            pauseTime = 0.0F;
        }
    }

    @Override
    public final void tickChildren()
    {
        // While scrolling, clips horizontally to the bar so items sliding past its edges are cut
        // off; vertically the full design height is kept.
        if(scrolling)
            MenuLayout.clipToRegion(getAbsoluteLeft(), 0, getWidth(), TextRenderer.designHeight);
        super.tickChildren();
        if(scrolling)
            MenuLayout.restoreClip();
    }

    public final int layoutItems()
    {
        int cursorX = 0;
        for(int j = 0; j < items.size(); j++)
        {
            SceneNode item = (SceneNode)items.get(j);
            int itemOffsetX = (int)scrollOffset + cursorX;
            // Shift binds looser than minus, so each item is centred vertically in the bar.
            item.setOffset(itemOffsetX, getHeight() - item.getHeight() >> 1);
            cursorX += item.getWidth();
            if(j < items.size() - 1)
                cursorX += getWidth() >> 1;
            // Items at least partly inside the bar are shown; items wholly outside it are hidden.
            item.setVisible(item.getRight() >= 0 && item.getLeft() <= getWidth());
        }

        return cursorX;
    }

    public final void resetScroll()
    {
        // The start pause is re-armed only while scrolling is on.
        if(scrolling)
            pauseTime = 1.5F;
        scrollOffset = 0.0F;
    }

    public final void updateScrolling()
    {
        // Scrolls only when the laid-out row is wider than the bar; either branch of setScrolling
        // also resets the offset to 0.
        setScrolling(layoutItems() > getWidth());
    }

    public final void removeAll()
    {
        // Walks backwards so removeAt does not shift indexes still to be visited; each item is
        // also detached from the scene and disposed.
        for(int i = items.size() - 1; i >= 0; i--)
        {
            SceneNode item = getItem(i);
            items.removeAt(i);
            removeChild(item);
            item.dispose();
        }

    }
}
