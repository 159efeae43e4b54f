/*
 * Shows a stack of child nodes inside a clipped area and lets the user drag them with inertia and
 * rubber-band springback. Each frame, updateAndGetEvent merges the children's event codes and
 * re-runs layoutItems. It then eases an out-of-range offset back into range, applies a touch drag,
 * or decays a fling. tickChildren lays out again, sets child visibility, draws the children inside
 * a clip region, and draws scrollbars while the content moves. offsetX and offsetY are the shared
 * state: the update path writes them and layoutItems reads them to place every child.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MovingAverage;
import large.dk.progressivemedia.skeleton.math.Vector2;

public class ScrollPane
extends SceneNode
{
    /**
     * Chooses the frame-time source for dt: GameMain.prevFrameTime when true, GameMain.frameDelta
     * when false, both divided by 1000 to get seconds.
     */
    public static boolean useAltFrameRate = true;
    /**
     * Holds the last 10 horizontal drag speeds in pixels per second; their average becomes
     * velocityX, which keeps the content moving after release.
     */
    private MovingAverage horizontalFilter;
    /**
     * Scroll position in pixels, subtracted from the item positions by layoutItems. The rest range
     * is 0 to getMaxOffsetX(); values outside it are overscroll, which the springback branch pulls
     * back.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Padded content rectangle in absolute coordinates. It is recomputed by updateBounds, which
     * layoutItems calls first.
     */
    private int contentLeft;
    private int contentTop;
    private int contentRight;
    private int contentBottom;
    /**
     * Pixels per second. The offset decreases by velocity * dt, so a drag to the right gives a
     * positive velocity and a falling offset.
     */
    private float velocityX;
    private float velocityY;
    /**
     * Touch position seen on the previous drag frame; it is null whenever no drag is in progress.
     */
    private Vector2 dragAnchor;
    private MovingAverage verticalFilter;
    /**
     * 0 while idle, 1 while this pane owns a drag.
     */
    private int dragState = 0;
    /**
     * Private and only ever zero in this class, so the clip rectangle and the visibility band
     * match the node's own bounds.
     */
    private int insetX = 0;
    private int insetY = 0;
    protected int paddingX = 0;
    protected int paddingY = 0;
    protected boolean centerHorizontally = true;
    /**
     * When true and the content fits vertically, layoutItems centres the stack and ignores
     * offsetY.
     */
    protected boolean needsLayout = true;
    protected int contentWidth = 0;
    protected int contentHeight = 0;
    protected ObjectList items = new ObjectList();
    /**
     * Passed to TextRenderer.setColor before each scrollbar is drawn.
     */
    public int scrollbarColor = 11051380;
    /**
     * Texture index drawn at the pane's top-left corner after the children; -1 draws nothing.
     */
    private int focusIndex = -1;
    
    public ScrollPane(int p_x, int p_y, int p_width, int p_height)
    {
        super(p_x, p_y, p_width, p_height);
        
        this.initScrolling();
    }
    
    public ScrollPane(int p_focusSprite, int p_x, int p_y, int p_width, int p_height)
    {
        super(p_x, p_y, p_width, p_height);
        this.focusIndex = p_focusSprite;
        
        this.initScrolling();
    }
    /**
     * Example: absolute x 10, width 200 and paddingX 8 give contentLeft 18 and contentRight 18 +
     * 200 - 16 = 202.
     */
    private void updateBounds()
    {
        this.contentLeft = this.getAbsoluteX() + this.paddingX;
        this.contentTop = this.getAbsoluteY() + this.paddingY;
        this.contentRight = this.contentLeft + this.getWidth() - (this.paddingX * 2);
        this.contentBottom = this.contentTop + this.getHeight() - (this.paddingY * 2);
    }
    
    private Rect getClipRect()
    {
        return new Rect(this.getAbsoluteX() + this.insetX, this.getAbsoluteY() + this.insetY, this.getWidth() - (this.insetX * 2), this.getHeight() - (this.insetY * 2));
    }
    
    /**
     * Content width minus visible width, floored at 0. Example: content 300 and visible 184 give
     * 116; content that fits gives 0.
     */
    private int getMaxOffsetX()
    {
        return Math.max((0 + this.contentWidth) - (this.contentRight - this.contentLeft), 0);
    }
    
    private int getMaxOffsetY()
    {
        return Math.max((this.contentHeight + 0) - (this.contentBottom - this.contentTop), 0);
    }
    
    /**
     * Lower bound on velocity. Negative velocity raises the offset, so this caps the return speed
     * from below zero, easing off near the edge. Example: pos -30 gives -1500 * 0.4 = -600; pos
     * -75 or beyond gives the full -1500.
     */
    private static float springLowerLimit(float pos, float velocity, float posTarget)
    {
        if(pos < posTarget && velocity < 0.0f)
        {
            return -1500.0f * CommonUtils.clampFloat((posTarget - pos) / 75.0f, 0.0f, 1.0f);
        }
        return -1500.0f;
    }
    
    /**
     * Mirror of springLowerLimit for overscroll past the upper target. Example: pos 30 px above
     * target with positive velocity caps velocity at 600.
     */
    private static float springUpperLimit(float pos, float velocity, float posTarget)
    {
        if(pos > posTarget && velocity > 0.0f)
        {
            return 1500.0f * CommonUtils.clampFloat((pos - posTarget) / 75.0f, 0.0f, 1.0f);
        }
        return 1500.0f;
    }
    
    // Dragging moves the content at half speed while it is outside its scroll range.
    private static float dampingFactor(float x, float pos1, float pos2)
    {
        if (x < pos1 || x > pos2)
        {
            return 0.5f;
        }
        return 1.0f;
    }
    
    private void initScrolling()
    {
        this.dragState = 0;
        this.resetOffset();
        // Both filters are reset at the start of each drag, so their contents only matter during
        // one gesture.
        this.verticalFilter = new MovingAverage(10);
        this.horizontalFilter = new MovingAverage(10);
    }
    
    private boolean isHorizontalOverflow()
    {
        return this.contentWidth > this.contentRight - this.contentLeft;
    }
    
    private boolean isVerticalOverflow()
    {
        return this.contentHeight > this.contentBottom - this.contentTop;
    }
    
    private boolean isOutOfBoundsX()
    {
        return this.offsetX < 0.0f || this.offsetX > this.getMaxOffsetX();
    }
    
    private boolean isOutOfBoundsY()
    {
        return this.offsetY < 0.0f || this.offsetY > this.getMaxOffsetY();
    }
    
    /**
     * Appends to the end of the stack; positions are refreshed now only when update is true.
     * Returns the new item count.
     */
    public int addItem(SceneNode item, boolean update)
    {
        this.items.push(item);
        if (update)
        {
            this.layoutItems();
        }
        return this.items.size();
    }
    
    /**
     * Nulls the filters and the item list, so the pane must not be updated or drawn after this
     * call.
     */
    @Override
    public void dispose()
    {
        this.verticalFilter.samples = null;
        this.verticalFilter = null;
        this.horizontalFilter.samples = null;
        this.horizontalFilter = null;
        this.dragAnchor = null;
        this.disposeItems();
        this.items = null;
        super.dispose();
    }
    
    public final void setScrollbarColor(int p_colour)
    {
        this.scrollbarColor = p_colour;
    }
    
    @Override
    public final int updateAndGetEvent()
    {
        // Every child is updated, from the last item to the first.
        int event = super.updateAndGetEvent();
        for (int i = this.items.size() - 1; i >= 0; --i)
        {
            SceneNode sceneNode = (SceneNode)this.items.get(i);
            int childEvent = sceneNode.updateAndGetEvent();
            // Only the special codes 0xFFFFFF and 0xFFFFFE may be replaced by a child's event code
            if ((event != 0xFFFFFF && event != 0xFFFFFE) || (event != 0xFFFFFF && childEvent == 0xFFFFFE))
            {
                childEvent = event;
            }
            event = childEvent;
        }
        // Layout runs before the physics so that the max offsets and overflow tests use this
        // frame's item sizes.
        this.layoutItems();
        float dt;
        if (ScrollPane.useAltFrameRate)
        {
            dt = GameMain.prevFrameTime / 1000.0f;
        }
        else
        {
            dt = GameMain.frameDelta / 1000.0f;
        }
        // The springback branch runs only while idle with overflowing content and an out-of-range
        // offset. A fling that ends outside the range is finished here on the next frame, and its
        // velocity is zeroed.
        if (this.dragState == 0 && (this.isHorizontalOverflow() || this.isVerticalOverflow()) && (this.isOutOfBoundsX() || this.isOutOfBoundsY()))
        {
            if (this.isOutOfBoundsX())
            {
                this.velocityX = 0.0f;
                float targetX = 0.0f;
                if (this.offsetX < 0.0f)
                {
                    targetX = 0.0f;
                }
                else
                {
                    targetX = (float)this.getMaxOffsetX();
                }
                // At a 16 ms frame the step is 0.25 of the remaining gap, scaled by dt. Example:
                // offsetX -40 at dt 0.016 gives a step of 10.
                float DRAG_DST = 0.25f * (dt / 0.016f);
                this.offsetX = CommonUtils.stepTowardsFloat(this.offsetX, DRAG_DST * Math.abs(targetX - this.offsetX), targetX);
                // Snaps within 1 px so the shrinking steps cannot leave the offset short of the
                // target forever.
                if (Math.abs(this.offsetX - targetX) < 1.0f)
                {
                    this.offsetX = targetX;
                }
            }
            if (this.isOutOfBoundsY())
            {
                this.velocityY = 0.0f;
                float targetY = 0.0f;
                if (this.offsetY < 0.0f)
                {
                    targetY = 0.0f;
                }
                else
                {
                    targetY = (float)this.getMaxOffsetY();
                }
                float DRAG_DST = dt / 0.016f * 0.25f;
                this.offsetY = CommonUtils.stepTowardsFloat(this.offsetY, DRAG_DST * Math.abs(targetY - this.offsetY), targetY);
                if (Math.abs(this.offsetY - targetY) < 1.0f)
                {
                    this.offsetY = targetY;
                }
            }
        }
        else
        {
            // Drag handling needs content that overflows on at least one axis and an active touch.
            if ((this.isHorizontalOverflow() || this.isVerticalOverflow()) && TouchTracker.isTouchActive())
            {
                boolean touchIsInside;
                // Only one pane may take a touch per frame: once another pane has set
                // inputClaimed, this one treats the touch as outside.
                if (!GameConfig.inputClaimed)
                {
                    // The hit test uses the previous touch position, while the drag deltas below
                    // use the current one.
                    final int mouseX = (int)TouchTracker.getPrevPos().x;
                    final int mouseY = (int)TouchTracker.getPrevPos().y;
                    final Rect clipRect = this.getClipRect();
                    touchIsInside = (clipRect.left <= mouseX && mouseX <= clipRect.left + clipRect.width && clipRect.top <= mouseY && mouseY <= clipRect.top + clipRect.height);
                }
                else
                {
                    touchIsInside = false;
                }
                // Once a drag has started, it continues even if the finger leaves the pane.
                if (touchIsInside || this.dragState == 1)
                {
                    GameConfig.inputClaimed = true;
                    // A new drag anchors at the current touch and clears old speed samples, so a
                    // fling never mixes in an earlier gesture.
                    if (this.dragState == 0)
                    {
                        this.dragState = 1;
                        this.dragAnchor = new Vector2(TouchTracker.getCurrentPos());
                        this.horizontalFilter.reset();
                        this.verticalFilter.reset();
                    }
                    // dampingFactor is squared, so outside the range a drag moves the offset by
                    // 0.25 of the finger's movement.
                    final float dampingFactor1 = dampingFactor(this.offsetX, 0.0f, (float)this.getMaxOffsetX());
                    final float dampX = dampingFactor1 * dampingFactor1;
                    final float dampingFactor2 = dampingFactor(this.offsetY, 0.0f, (float)this.getMaxOffsetY());
                    final float dampY = dampingFactor2 * dampingFactor2;
                    final Vector2 currentPos = TouchTracker.getCurrentPos();
                    if (this.isHorizontalOverflow())
                    {
                        // Example: inside the range, a finger moving 10 px right lowers offsetX by
                        // 10 and adds a sample of 10 / 0.016 = 625 px/s.
                        final float dragX = currentPos.x - this.dragAnchor.x;
                        this.offsetX -= dampX * dragX;
                        this.horizontalFilter.add(dragX / dt);
                        this.velocityX = this.horizontalFilter.average();
                    }
                    if (this.isVerticalOverflow())
                    {
                        final float dragY = currentPos.y - this.dragAnchor.y;
                        this.offsetY -= dampY * dragY;
                        this.verticalFilter.add(dragY / dt);
                        this.velocityY = this.verticalFilter.average();
                    }
                    // The anchor is advanced so that the next frame measures only new movement.
                    this.dragAnchor.set(TouchTracker.getCurrentPos());
                    // Returns early, so no inertia is applied while the finger is down.
                    return event;
                }
            }
            // Reached with dragState 1 once the touch ends or the content stops overflowing. If
            // the touch was released, input is marked claimed for that frame as well.
            if (this.dragState == 1)
            {
                if (TouchTracker.isTouchReleased())
                {
                    GameConfig.inputClaimed = true;
                }
                this.dragState = 0;
                this.dragAnchor = null;
            }
            if (this.velocityX != 0.0f)
            {
                final boolean velXNeg = this.velocityX < 0.0f;
                // Velocity decays by the factor 1 - 10 * dt; at dt 0.016 about 84% remains per
                // frame. Values within 1e-5 of zero then snap to zero, which ends the fling.
                this.velocityX -= this.velocityX * 10.0f * dt;
                if (velXNeg)
                {
                    if (this.velocityX > -1.0E-5f)
                    {
                        this.velocityX = 0.0f;
                    }
                }
                else if (this.velocityX < 1.0E-5f)
                {
                    this.velocityX = 0.0f;
                }
                final float posX = this.offsetX;
                final float maxOffsetX = (float)this.getMaxOffsetX();
                // Overscroll in units of 75 px, negative below 0. Example: posX -30 gives -0.4,
                // and the impulse at dt 0.016 adds -0.4 * 9.8 * 0.016 * 2000 = -125.44 to
                // velocityX, which raises the offset back toward 0.
                float offsetDistX = 0.0f;
                if (posX < 0.0f)
                {
                    offsetDistX = (posX - 0.0f) / 75.0f;
                }
                else if (posX > maxOffsetX)
                {
                    offsetDistX = (posX - maxOffsetX) / 75.0f;
                }
                // Pull back towards the scroll range when overshooting
                final float R_IMPULSE = 2000.0f;
                this.velocityX = offsetDistX * 9.8f * dt * R_IMPULSE + this.velocityX;
                this.velocityX = CommonUtils.clampFloat(this.velocityX, springLowerLimit(this.offsetX, this.velocityX, 0.0f), springUpperLimit(this.offsetX, this.velocityX, (float)this.getMaxOffsetX()));
                this.offsetX -= this.velocityX * dt;
            }
            if (this.velocityY != 0.0f)
            {
                final boolean velYNeg = this.velocityY < 0.0f;
                this.velocityY -= this.velocityY * 10.0f * dt;
                if (velYNeg)
                {
                    if (this.velocityY > -1.0E-5f)
                    {
                        this.velocityY = 0.0f;
                    }
                }
                else if (this.velocityY < 1.0E-5f)
                {
                    this.velocityY = 0.0f;
                }
                // The vertical axis gets no spring impulse. Only decay and the spring limits
                // apply, and overscroll is then left to the springback branch.
                this.velocityY = CommonUtils.clampFloat(this.velocityY, springLowerLimit(this.offsetY, this.velocityY, 0.0f), springUpperLimit(this.offsetY, this.velocityY, (float)this.getMaxOffsetY()));
                this.offsetY -= this.velocityY * dt;
            }
        }
        return event;
    }
    
    public final void setNeedsLayout(boolean p_needsLayout)
    {
        this.needsLayout = p_needsLayout;
    }
    
    /**
     * Layout runs before drawing so that items are placed at the current offset when they are
     * rendered.
     */
    @Override
    public void tickChildren()
    {
        final int absX = this.getAbsoluteX();
        final int absY = this.getAbsoluteY();
        this.layoutItems();
        if (debugMode)
        {
            // Outlines the padded content rectangle when debugMode is set.
            TextRenderer.drawRect(this.contentLeft, this.contentTop, this.contentRight - this.contentLeft, this.contentBottom - this.contentTop);
        }
        final int top = absY + this.insetY;
        final int bottom = absY + this.getHeight() - this.insetY;
        for (int i = 0; i < this.items.size(); ++i)
        {
            final SceneNode sceneNode = (SceneNode)this.items.get(i);
            // Visibility uses each child's absolute top, so a child that only partly overlaps the
            // band still counts as visible.
            final int sy = sceneNode.getAbsoluteTop();
            // A child is visible while it overlaps the pane between its insets, on the screen.
            sceneNode.setVisible(top <= sy + sceneNode.getHeight() && sy <= bottom);
        }
        
        final Rect clipRect = this.getClipRect();
        // The clip must be restored after the children are drawn, so that later drawing is not cut
        // to this pane.
        MenuLayout.clipToRegion(clipRect.left, clipRect.top, clipRect.width, clipRect.height);
        for (int j = 0; j < this.items.size(); ++j)
        {
            final SceneNode sceneNode2 = (SceneNode)this.items.get(j);
            sceneNode2.renderTree();
        }
        MenuLayout.restoreClip();
        
        if (this.focusIndex != -1)
        {
            TextureManager.draw(this.focusIndex, absX, absY);
        }
        
        // The horizontal bar shows only while content is wider than the content area and the pane
        // is moving, being dragged or overscrolled.
        if (this.needsScrollbar())
        {
            // Example: content 400 wide in a 200 px area with the pane 200 wide gives ratio 2, a
            // 100 px thumb and 100 px of travel. offsetX at half its max puts the thumb at 50.
            final float hRatio = Math.max(this.contentWidth / ((float)this.contentRight - this.contentLeft), 1.0f);
            if (hRatio > 1.0f)
            {
                final float hScrollLen = this.getWidth() / hRatio;
                final float hScrollStep = this.getWidth() - hScrollLen;
                float hScrollPos = (this.offsetX - 0.0f) / (this.getMaxOffsetX() + 0) * hScrollStep;
                float hScrollSize = this.getScrollbarThickness();
                // Overscroll shortens the thumb at the edge it passes, but never below the bar
                // thickness. Example: position -30 with length 100 gives size 70 at position 0.
                if (hScrollPos < 0.0f)
                {
                    final float a = hScrollPos + hScrollLen;
                    hScrollSize = ((a < hScrollSize) ? hScrollSize : a);
                    hScrollPos = 0.0f;
                }
                else if (hScrollPos + hScrollLen > this.getWidth())
                {
                    final float a = hScrollLen - (hScrollPos + hScrollLen - this.getWidth());
                    hScrollSize = ((a < hScrollSize) ? hScrollSize : a);
                    hScrollPos = this.getWidth() - hScrollSize;
                }
                else
                {
                    hScrollSize = hScrollLen;
                }
                TextRenderer.setColor(this.scrollbarColor);
                final int x = (int)hScrollPos + this.getAbsoluteX();
                final int y = this.getAbsoluteY() + this.getHeight() - this.getScrollbarThickness();
                final int itemWidth = (int)hScrollSize;
                final int itemHeight = this.getScrollbarThickness();
                int halfScrollbarRes = itemHeight / 2;
                // Rounded caps at both ends, bar in between
                TextRenderer.fillCircle(x + halfScrollbarRes, y + halfScrollbarRes, halfScrollbarRes*2);
                TextRenderer.fillCircle(x + itemWidth - halfScrollbarRes, y + halfScrollbarRes, halfScrollbarRes*2);
                TextRenderer.fillRect(x + halfScrollbarRes, y, itemWidth - halfScrollbarRes*2, itemHeight);
            }
        }
        // Same visibility rule as needsScrollbar, applied to the vertical axis. This test is not
        // overridable.
        final boolean flag2 = this.isVerticalOverflow() && (Math.abs(this.velocityY) > 0.1f || (TouchTracker.isTouchActive() && this.dragState == 1) || this.isOutOfBoundsY());
        if (flag2)
        {
            final float vRatio = Math.max(this.contentHeight / ((float)this.contentBottom - this.contentTop), 1.0f);
            if (vRatio > 1.0f)
            {
                final float vScrollLen = this.getHeight() / vRatio;
                final float vScrollStep = this.getHeight() - vScrollLen;
                float vScrollPos = (this.offsetY - 0.0f) / (this.getMaxOffsetY() + 0) * vScrollStep;
                float vScrollSize = this.getScrollbarThickness();
                if (vScrollPos < 0.0f)
                {
                    final float a2 = vScrollPos + vScrollLen;
                    vScrollSize = ((a2 < vScrollSize) ? vScrollSize : a2);
                    vScrollPos = 0.0f;
                }
                else if (vScrollPos + vScrollLen > this.getHeight())
                {
                    final float a2 = vScrollLen - (vScrollPos + vScrollLen - this.getHeight());
                    vScrollSize = ((a2 < vScrollSize) ? vScrollSize : a2);
                    vScrollPos = this.getHeight() - vScrollSize;
                }
                else
                {
                    vScrollSize = vScrollLen;
                }
                TextRenderer.setColor(this.scrollbarColor);
                // The vertical thumb runs down the right edge, getScrollbarThickness() wide, with
                // rounded caps at its top and bottom.
                final int x = this.getAbsoluteX() + this.getWidth() - this.getScrollbarThickness();
                final int y = this.getAbsoluteY() + (int)vScrollPos;
                final int itemWidth = this.getScrollbarThickness();
                final int itemHeight = (int)vScrollSize;
                int halfScrollbarRes2 = itemWidth / 2;
                TextRenderer.fillCircle(x + halfScrollbarRes2, y + halfScrollbarRes2, halfScrollbarRes2*2);
                TextRenderer.fillCircle(x + halfScrollbarRes2, y + itemHeight - halfScrollbarRes2, halfScrollbarRes2*2);
                TextRenderer.fillRect(x, y + halfScrollbarRes2, itemWidth, itemHeight - halfScrollbarRes2*2);
            }
        }
        // The base drawing runs after the children and bars.
        super.tickChildren();
    }
    
    public final void resetOffset()
    {
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
    }
    
    public void setPaddingX(int px)
    {
        this.paddingX = px;
        this.updateBounds();
    }
    
    public final int getPaddedContentHeight()
    {
        return this.contentHeight + (this.paddingY * 2);
    }
    
    public void setPaddingY(int py)
    {
        this.paddingY = py;
        this.updateBounds();
    }
    
    /**
     * Stacks the items top to bottom with a 12 px gap. Content width is the widest item. Example:
     * heights 30 and 40 give a contentHeight of 82.
     */
    public final void layoutItems()
    {
        this.updateBounds();
        this.contentHeight = 0;
        this.contentWidth = 0;
        for (int i = 0; i < this.items.size(); ++i)
        {
            final SceneNode item = (SceneNode)this.items.get(i);
            if (item.getWidth() > this.contentWidth)
            {
                this.contentWidth = item.getWidth();
            }
            this.contentHeight += item.getHeight();
            if (i < this.items.size() - 1)
            {
                this.contentHeight += 12;
            }
        }
        // Content that fits is centred when needsLayout is set. Example: a 200 px area and 82 px
        // of content give ny = (200 - 82) >> 1 = 59. Otherwise the stack starts at -offsetY.
        int ny = (this.needsLayout && !this.isVerticalOverflow()) ? ((this.contentBottom - this.contentTop - this.contentHeight) >> 1) : ((int)(-this.offsetY));
        final int nx = (this.centerHorizontally && !this.isHorizontalOverflow()) ? ((this.contentRight - this.contentLeft - this.contentWidth) >> 1) : ((int)(-this.offsetX));
        for (int j = 0; j < this.items.size(); ++j)
        {
            final SceneNode sceneNode = (SceneNode)this.items.get(j);
            // All items share one x; only y advances, by each item's height plus the gap.
            sceneNode.setPositionWithPivot(this.contentLeft + nx, this.contentTop + ny);
            ny += sceneNode.getHeight() + 12;
        }
    }
    
    /**
     * Gates only the horizontal bar in tickChildren. It is protected so subclasses can widen the
     * condition.
     */
    protected boolean needsScrollbar()
    {
        return this.isHorizontalOverflow() && (Math.abs(this.velocityX) > 0.1f || (TouchTracker.isTouchActive() && this.dragState == 1) || this.isOutOfBoundsX());
    }
    
    /**
     * The same value sets the bar width, the cap size, and the width TextPane takes off its
     * labels.
     */
    public int getScrollbarThickness()
    {
        return 6;
    }
    
    /**
     * Disposes each child before clearing the list; the pane itself stays usable and can take new
     * items.
     */
    public final void disposeItems()
    {
        for (int i = 0; i < this.items.size(); ++i)
        {
            ((SceneNode)this.items.get(i)).dispose();
        }
        this.items.clear();
    }
}
