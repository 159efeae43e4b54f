/*
 * Stacks its children in one column with a 16 pixel gap and shifts them by offsetX and offsetY.
 * computeFocus does the work of each frame. It merges the children's results and re-lays out the
 * column. Then it does one of three things: it eases an overscrolled offset back into range, it
 * follows a drag from GestureTracker while recording smoothed velocity, or it lets the content
 * coast on that velocity with damping. renderTree re-lays out, hides children outside the content
 * rectangle and updates the rest inside a clip, then draws the optional icon and the scrollbars.
 * Both methods depend on layoutChildren refreshing the view edges and the content size from the
 * current absolute position.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MovingAverage;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public class ScrollPanel extends Node
{

    public ScrollPanel(int x, int y, int width, int height)
    {
        super(x, y, width, height);
        initialize();
    }

    /**
     * gfx is a texture id that renderTree draws at the panel's top-left corner after the children;
     * the other constructor leaves iconId at -1, so no icon is drawn.
     */
    public ScrollPanel(int gfx, int x, int y, int width, int height)
    {
        super(x, y, width, height);
        iconId = gfx;
        initialize();
    }

    /**
     * The view rectangle is the absolute panel rectangle inset by the padding on each side, e.g. x
     * 10, width 200, paddingX 5 gives viewLeft 15 and viewRight 205. It is recomputed on each
     * layout because the absolute position can change.
     */
    private void updateBounds()
    {
        viewLeft = getAbsoluteX() + paddingX;
        viewTop = getAbsoluteY() + paddingY;
        viewRight = viewLeft + getWidth() - (paddingX << 1);
        viewBottom = viewTop + getHeight() - (paddingY << 1);
    }

    /**
     * This rectangle is used for the pointer hit test, child visibility and clipping; it is inset
     * by innerMarginX and innerMarginY, not by the padding.
     */
    private Rect getContentRect()
    {
        return new Rect(getAbsoluteX() + innerMarginX, getAbsoluteY() + innerMarginY, getWidth() - (innerMarginX << 1), getHeight() - (innerMarginY << 1));
    }

    /**
     * The scroll range is content width minus view width, floored at 0. Content 500 wide in a 300
     * wide view gives 200, so an in-range offsetX lies in 0..200.
     */
    private int getScrollRangeX()
    {
        return Math.max(contentWidth + 0 - (viewRight - viewLeft), 0);
    }

    private int getScrollRangeY()
    {
        return Math.max(contentHeight + 0 - (viewBottom - viewTop), 0);
    }

    /**
     * Lower velocity limit. It is a fixed -2000 unless the offset is below edge and still moving
     * negative. In that case the limit shrinks linearly to 0 at 100 px past the edge, so 50 px
     * past gives -1000.
     */
    private static float springBackLower(float offset, float velocity, float edge)
    {
        if (!(offset < edge && velocity < 0.0F))
        {
            return -2000F;
        } else
        {
            return -2000F * MathUtils.clampFloat((edge - offset) / 100F, 0.0F, 1.0F);
        }
    }

    /**
     * Mirror of springBackLower for the far edge: 2000 normally, reaching 0 at 100 px beyond edge.
     */
    private static float springBackUpper(float offset, float velocity, float edge)
    {
        if (!(offset > edge && velocity > 0.0F))
        {
            return 2000F;
        } else
        {
            return 2000F * MathUtils.clampFloat((offset - edge) / 100F, 0.0F, 1.0F);
        }
    }

    /**
     * Callers square this factor, so a drag past an edge moves the content at 0.25 of the
     * pointer's movement.
     */
    private static float edgeFactor(float value, float min, float max)
    {
        if (value < min || value > max)
        {
            return 0.5F;
        } else
        {
            return 1.0F;
        }
    }

    /**
     * Starts idle at offset 0, with fresh 10-sample smoothers for drag velocity.
     */
    private void initialize()
    {
        state = 0;
        resetScroll();
        ySmoother = new MovingAverage(10);
        xSmoother = new MovingAverage(10);
    }

    /**
     * Overflow means there is something to scroll; each scrolling branch in computeFocus requires
     * overflow on at least one axis.
     */
    private boolean isOverflowingX()
    {
        return contentWidth > viewRight - viewLeft;
    }

    private boolean isOverflowingY()
    {
        return contentHeight > viewBottom - viewTop;
    }

    /**
     * Out of bounds means overscrolled, which happens while dragging past an edge or while
     * coasting.
     */
    private boolean isOutOfBoundsX()
    {
        return offsetX < 0.0F || offsetX > (float)getScrollRangeX();
    }

    private boolean isOutOfBoundsY()
    {
        return offsetY < 0.0F || offsetY > (float)getScrollRangeY();
    }

    /**
     * Returns the new child count. With layout false, the child's position is set by the next
     * layoutChildren, which computeFocus and renderTree both call.
     */
    public int addChild(Node child, boolean layout)
    {
        entries.push(child);
        if (layout)
            layoutChildren();
        return entries.size();
    }

    @Override
    public void destroy()
    {
        ySmoother.samples = null;
        ySmoother = null;
        xSmoother.samples = null;
        xSmoother = null;
        anchor = null;
        disposeChildren();
        entries = null;
        super.destroy();
    }

    public final void setBackColor(int color)
    {
        backColor = color;
    }

    @Override
    public final int computeFocus()
    {
        int ret = super.computeFocus();
        // Children are asked from last to first. A result other than 0xffffff and 0xfffffe is kept
        // once it is found. 0xfffffe gives way to a child's result, and 0xffffff gives way to any
        // later result.
        for (int i = entries.size() - 1; i >= 0; i--)
        {
            int retChild = ((Node)entries.get(i)).computeFocus();
            if (ret != 0xffffff && ret != 0xfffffe || ret != 0xffffff && retChild == 0xfffffe)
                retChild = ret;
            ret = retChild;
        }

        layoutChildren();
        float dt;
        // Frame time in seconds. useTickElapsed selects which global timer feeds it.
        if (useTickElapsed)
            dt = (float)GameMain.elapsedSinceTick / 1000F;
        else
            dt = (float)GameMain.frameTime / 1000F;
        // Spring-back runs only when no drag is active. It zeroes the velocity on each
        // out-of-range axis and returns, so coasting does not also run in this frame.
        if (state == 0 && (isOverflowingX() || isOverflowingY()) && (isOutOfBoundsX() || isOutOfBoundsY()))
        {
            // Not dragging and past an edge: ease the offset back into range
            if (isOutOfBoundsX())
            {
                velocityX = 0.0F;
                float targetOffsetX;
                if (offsetX < 0.0F)
                    targetOffsetX = 0.0F;
                else
                    targetOffsetX = getScrollRangeX();
                // The step scales with frame time. At 16 ms the amount passed is a quarter of the
                // remaining gap, so offsetX -40 goes to -30. Within 1 px it snaps to the target,
                // because a proportional step never quite reaches it.
                float stepX = 0.25F * (dt / 0.016F);
                offsetX = MathUtils.moveTowardFloat(offsetX, stepX * Math.abs(targetOffsetX - offsetX), targetOffsetX);
                if (Math.abs(offsetX - targetOffsetX) < 1.0F)
                    offsetX = targetOffsetX;
            }
            if (isOutOfBoundsY())
            {
                velocityY = 0.0F;
                float targetOffsetY = 0.0F;
                if (!(offsetY < 0.0F))
                    targetOffsetY = getScrollRangeY();
                float stepY = dt / 0.016F * 0.25F;
                offsetY = MathUtils.moveTowardFloat(offsetY, stepY * Math.abs(targetOffsetY - offsetY), targetOffsetY);
                if (Math.abs(offsetY - targetOffsetY) < 1.0F)
                    offsetY = targetOffsetY;
            }
            return ret;
        }
        // A drag needs overflow and a pressed or held pointer. Otherwise control falls through to
        // the release handling and coasting.
        if ((isOverflowingX() || isOverflowingY()) && GestureTracker.isPressedOrHeld())
        {
            // A drag starts inside the content area or continues an ongoing drag
            boolean grab = false;
            // A new grab is tested only while GameConfig.inputConsumed is clear. Once a drag holds state
            // 1, it continues even when the pointer leaves the rectangle.
            if (!GameConfig.inputConsumed)
            {
                // The hit test uses the previous pointer point, while the movement below uses the
                // primary point.
                int pointerX = (int)GestureTracker.getPreviousPoint().x;
                int pointerY = (int)GestureTracker.getPreviousPoint().y;
                Rect contentRect = getContentRect();
                grab = contentRect.x <= pointerX && pointerX <= contentRect.x + contentRect.width && contentRect.y <= pointerY && pointerY <= contentRect.y + contentRect.height;
            }
            if (grab || state == 1)
            {
                if (!GameConfig.inputConsumed)
                    GameConfig.inputConsumed = true;
                // On the first drag frame the anchor is the current point, so the first delta is 0
                // and the content does not jump. The smoothers are cleared so speeds from an
                // earlier drag do not carry over.
                if (state == 0)
                {
                    state = 1;
                    anchor = new Vector2(GestureTracker.getPrimaryPoint());
                    xSmoother.reset();
                    ySmoother.reset();
                }
                float edgeX = edgeFactor(offsetX, 0.0F, getScrollRangeX());
                float edgeX2 = edgeX * edgeX;
                float edgeY = edgeFactor(offsetY, 0.0F, getScrollRangeY());
                float edgeY2 = edgeY * edgeY;
                Vector2 pointer = GestureTracker.getPrimaryPoint();
                if (isOverflowingX())
                {
                    // The offset moves against the pointer so the content follows it. Moving 10 px
                    // right lowers offsetX by 10, or by 2.5 past an edge. The velocity sample is
                    // pixels per second: 10 px in 0.016 s adds 625.
                    float deltaX = pointer.x - anchor.x;
                    offsetX -= edgeX2 * deltaX;
                    xSmoother.add(deltaX / dt);
                    velocityX = xSmoother.average();
                }
                if (isOverflowingY())
                {
                    float deltaY = pointer.y - anchor.y;
                    offsetY -= edgeY2 * deltaY;
                    ySmoother.add(deltaY / dt);
                    velocityY = ySmoother.average();
                }
                // The anchor advances every frame, so each delta is the movement since the last
                // frame, not since the press.
                anchor.set(GestureTracker.getPrimaryPoint());
                return ret;
            }
        }
        // Reached on the first frame after a drag ends. The velocity left from the drag is kept,
        // so the content coasts from here.
        if (state == 1)
        {
            if (GestureTracker.isReleased())
                GameConfig.inputConsumed = true;
            state = 0;
            anchor = null;
        }
        if (velocityX != 0.0F)
        {
            boolean negative = velocityX < 0.0F;
            // Each frame keeps (1 - 10*dt) of the speed, about 84% at 16 ms. Speeds inside ±1e-5
            // are zeroed so this branch stops running.
            velocityX -= velocityX * 10F * dt;
            if (negative)
            {
                if (velocityX > -1E-005F)
                    velocityX = 0.0F;
            } else
            if (velocityX < 1.0E-005F)
                velocityX = 0.0F;
            // Overshoot past either edge is measured in units of 100 px. offsetX -50 gives -0.5,
            // which at 16 ms adds 9.8 * -0.5 * 0.016 * 2000 = -156.8 to velocityX. Since the
            // offset is reduced by velocity, that pushes offsetX back up toward 0.
            float _offsetX = offsetX;
            float scrollRangeX = getScrollRangeX();
            float offsetFactorX;
            if (_offsetX < 0.0F)
                offsetFactorX = (_offsetX - 0.0F) / 100F;
            else
            if (_offsetX > scrollRangeX)
                offsetFactorX = (_offsetX - scrollRangeX) / 100F;
            else
                offsetFactorX = 0.0F;
            velocityX += 9.8F * offsetFactorX * dt * 2000F;
            // Velocity is clamped to ±2000. While heading back toward an edge from outside it, the
            // bound shrinks with the remaining overshoot, so the return slows near the edge.
            velocityX = MathUtils.clampFloat(velocityX, springBackLower(offsetX, velocityX, 0.0F), springBackUpper(offsetX, velocityX, getScrollRangeX()));
            offsetX -= velocityX * dt;
        }
        if (velocityY != 0.0F)
        {
            boolean negative = velocityY < 0.0F;
            velocityY -= velocityY * 10F * dt;
            if (negative)
            {
                if (velocityY > -1E-005F)
                    velocityY = 0.0F;
            } else
            if (velocityY < 1.0E-005F)
                velocityY = 0.0F;
            velocityY = MathUtils.clampFloat(velocityY, springBackLower(offsetY, velocityY, 0.0F), springBackUpper(offsetY, velocityY, getScrollRangeY()));
            offsetY -= velocityY * dt;
        }
        return ret;
    }

    public final void setCenterVertically(boolean flag)
    {
        centerVertically = flag;
    }

    @Override
    public void renderTree()
    {
        int absX = getAbsoluteX();
        int absY = getAbsoluteY();
        layoutChildren();
        if (drawOutlines)
            Graphics.drawRect(viewLeft, viewTop, viewRight - viewLeft, viewBottom - viewTop);
        // A child is shown if any part of its vertical span touches the content rectangle's span,
        // so a child that is partly scrolled out still draws and is cut by the clip.
        int cTop = absY + innerMarginY;
        int cBottom = cTop + getHeight() - (innerMarginY << 1);
        for (int idx = 0; idx < entries.size(); idx++)
        {
            Node child = (Node)entries.get(idx);
            int cY = child.getInnerY();
            int h = child.getHeight();
            boolean inBounds = cTop <= cY + h && cY <= cBottom;
            child.setVisible(inBounds);
        }
        Rect clipRect = getContentRect();
        // The clip covers only the children's updates. restoreClip follows so the icon and the
        // bars are drawn without it.
        SkinRenderer.drawClipped(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        for (int idx = 0; idx < entries.size(); idx++)
            ((Node)entries.get(idx)).update();

        SkinRenderer.restoreClip();
        if (iconId != -1)
            TextureManager.draw(iconId, absX, absY);
        if (showsHorizontalBar())
        {
            // Bar length is the panel width divided by the content-to-view ratio. Content 600 in a
            // 300 view with width 300 gives a 150 bar with 150 px of travel, and offsetX 100 of
            // range 300 puts it at 50. hSize > 1 implies a positive scroll range, so the divisor
            // is never zero.
            float hSize = Math.max((float)contentWidth / ((float)viewRight - (float)viewLeft), 1.0F);
            if (hSize > 1.0F)
            {
                float barSize = (float)getWidth() / hSize;
                float max = (float)getWidth() - barSize;
                float offset = (offsetX - 0.0F) / (0.0F + (float)getScrollRangeX());
                offset *= max;
                float sz = getScrollbarThickness();
                // Overscroll squeezes the bar against the edge instead of moving it out. Offset
                // -100 with a 150 bar leaves 50 px, and never less than the bar thickness.
                if (offset < 0.0F)
                {
                    float end = offset + barSize;
                    if (!(end < sz))
                        sz = end;
                    offset = 0.0F;
                } else
                if (offset + barSize > (float)getWidth())
                {
                    // Past the far end, the bar's far end stays at the panel edge and the bar
                    // shrinks to width minus offset, again no thinner than the thickness.
                    float end = barSize - (offset + barSize - (float)getWidth());
                    if (!(end < sz))
                        sz = end;
                    offset = (float)getWidth() - sz;
                } else
                {
                    sz = barSize;
                }
                Graphics.setColorRgb(backColor);
                int scrollbarOffsetX = (int)offset + getAbsoluteX();
                int scrollbarOffsetY = (getAbsoluteY() + getHeight()) - getScrollbarThickness();
                int barW = (int)sz;
                int barH = getScrollbarThickness();
                int radius = barH / 2;
                // Rounded bar: two end caps and a body between them
                Graphics.fillCircle(scrollbarOffsetX + radius, scrollbarOffsetY + radius, radius << 1);
                Graphics.fillCircle(scrollbarOffsetX + barW - radius, scrollbarOffsetY + radius, radius << 1);
                Graphics.fillRect(scrollbarOffsetX + radius, scrollbarOffsetY, barW - (radius << 1), barH);
            }
        }
        // Same as the horizontal bar, along the right edge. It shows when velocityY exceeds 0.1
        // px/s, during a drag, or when overscrolled.
        if (isOverflowingY() && (Math.abs(velocityY) > 0.1F || GestureTracker.isPressedOrHeld() && state == 1 || isOutOfBoundsY()))
        {
            float vSize = Math.max((float)contentHeight / ((float)viewBottom - (float)viewTop), 1.0F);
            if (vSize > 1.0F)
            {
                float barSize = (float)getHeight() / vSize;
                float max = (float)getHeight() - barSize;
                float offset = (offsetY - 0.0F) / (0.0F + (float)getScrollRangeY());
                offset *= max;
                float sz = getScrollbarThickness();
                if (offset < 0.0F)
                {
                    float end = offset + barSize;
                    if (!(end < sz))
                        sz = end;
                    offset = 0.0F;
                } else
                if (offset + barSize > (float)getHeight())
                {
                    float end = barSize - (offset + barSize - (float)getHeight());
                    if (!(end < sz))
                        sz = end;
                    offset = (float)getHeight() - sz;
                } else
                {
                    sz = barSize;
                }
                Graphics.setColorRgb(backColor);
                int scrollbarOffsetX = (getAbsoluteX() + getWidth()) - getScrollbarThickness();
                int scrollbarOffsetY = getAbsoluteY() + (int)offset;
                int barW = getScrollbarThickness();
                int barH = (int)sz;
                int radius = barW / 2;
                Graphics.fillCircle(scrollbarOffsetX + radius, scrollbarOffsetY + radius, radius << 1);
                Graphics.fillCircle(scrollbarOffsetX + radius, (scrollbarOffsetY + barH) - radius, radius << 1);
                Graphics.fillRect(scrollbarOffsetX, scrollbarOffsetY + radius, barW, barH - (radius << 1));
            }
        }
        super.renderTree();
    }

    /**
     * Velocity is not touched, so a reset during coasting keeps moving from 0.
     */
    public final void resetScroll()
    {
        offsetX = 0.0F;
        offsetY = 0.0F;
    }

    /**
     * The view bounds update at once; child positions wait for the next layoutChildren.
     */
    public void setPaddingX(int paddingX)
    {
        this.paddingX = paddingX;
        updateBounds();
    }

    /**
     * Uses the contentHeight from the last layoutChildren.
     */
    public final int getPaddedContentHeight()
    {
        return contentHeight + (paddingY << 1);
    }

    public void setPaddingY(int paddingY)
    {
        this.paddingY = paddingY;
        updateBounds();
    }

    public final void layoutChildren()
    {
        updateBounds();
        // Content width is the widest child. Content height is the summed heights plus 16 between
        // neighbours, so heights 40, 60 and 50 give 182.
        contentHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < entries.size(); i++)
        {
            Node child = (Node)entries.get(i);
            if (child.getWidth() > contentWidth)
                contentWidth = child.getWidth();
            contentHeight += child.getHeight();
            if (i < entries.size() - 1)
                contentHeight += 16;
        }
        int posX;
        int posY;
        // Content that fits is centred when the flag is on: a 300 px view gives posY (300 - 182)
        // >> 1 = 59. Otherwise the column starts at -offset, truncated toward zero.
        if (centerVertically && !isOverflowingY())
            posY = (viewBottom - viewTop - contentHeight) >> 1;
        else
            posY = (int)(-offsetY);
        if (centerHorizontally && !isOverflowingX())
            posX = (viewRight - viewLeft - contentWidth) >> 1;
        else
            posX = (int)(-offsetX);
        // Stack the children vertically with a 16 pixel gap
        for (int idx = 0; idx < entries.size(); idx++)
        {
            Node child = (Node)entries.get(idx);
            // Positions are relative to the view's top-left corner, so padding insets the column.
            child.setPositionWithMargin(viewLeft + posX, viewTop + posY);
            posY += child.getHeight() + 16;
        }

    }

    protected boolean showsHorizontalBar()
    {
        // The bar shows only while scrolling matters: coasting faster than 0.1 px/s, during a
        // drag, or when overscrolled.
        return isOverflowingX() && (Math.abs(velocityX) > 0.1F || GestureTracker.isPressedOrHeld() && state == 1 || isOutOfBoundsX());
    }

    public int getScrollbarThickness()
    {
        // The thickness also sets the bar's end-cap radius, 8 / 2 = 4.
        return 8;
    }

    public final void disposeChildren()
    {
        // Unlike destroy, this leaves an empty list, so the panel stays usable.
        for (int idx = 0; idx < entries.size(); idx++)
            ((Node)entries.get(idx)).destroy();

        entries.clear();
    }

    /**
     * Static, so it picks the frame timer for every panel at once.
     */
    public static boolean useTickElapsed = true;
    /**
     * 0 means idle, 1 means dragging.
     */
    private int state;
    private MovingAverage xSmoother;
    private MovingAverage ySmoother;
    /**
     * Scroll position in pixels; positive values shift content left or up. It is public and not
     * clamped, so an outside write can overscroll and trigger spring-back.
     */
    public float offsetX;
    public float offsetY;
    private float velocityX;
    private float velocityY;
    /**
     * Pointer position at the previous drag frame; null when no drag is active.
     */
    private Vector2 anchor;
    private int viewLeft;
    private int viewTop;
    private int viewRight;
    private int viewBottom;
    private int innerMarginX;
    private int innerMarginY;
    protected int paddingX;
    protected int paddingY;
    protected boolean centerHorizontally = true;
    protected boolean centerVertically = true;
    protected int contentWidth;
    protected int contentHeight;
    protected ObjectList entries = new ObjectList();
    /**
     * Colour of both scrollbars.
     */
    public int backColor = 11051380;
    private int iconId = -1;
}
