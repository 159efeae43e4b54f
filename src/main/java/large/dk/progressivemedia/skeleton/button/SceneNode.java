/*
 * Forms a tree of nodes in which each node stores its position relative to its parent, and derives
 * its absolute position, combined scale and root by walking up the parent chain. addChild places
 * each new child by depth so lower depths come earlier in the list; drawing runs in list order and
 * updateAndGetEvent asks children from the last index down, so the topmost node answers first.
 * updateAndGetEvent advances fades and collects an event code, and renderTree draws fades, arrows
 * and overlays in three recursive passes. A node owns its children: dispose detaches it from its
 * parent and disposes its whole subtree.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.input.KeyState;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.util.FixedMath;

public class SceneNode {
    
//=============================================================================
//	CORE
//=============================================================================

    public static boolean debugMode = false;

    protected int x;		// Relative X to parent node

    protected int y;		//	Relative Y to parent
    protected int width;	// Size
    protected int height;
    protected boolean visible;
    /**
     * Default 128; a lower depth sorts earlier among siblings, so that node is drawn first and
     * asked for events last.
     */
    protected int depth;	// Painter's Algorithm
    /**
     * Three event slots indexed by slot. Each starts as 16777215 with sound -1, and setEvent does
     * no bounds check, so only slots 0 to 2 are valid.
     */
    protected int[] eventCodes;	// Event Codes	
    protected int[] soundIds;		//	Sound Ids

    
    /**
     * Entries can be null, and every traversal here skips them.
     */
    protected ObjectList children;
    SceneNode parent;
    /**
     * Starts at -1 and changes only when a child supplies a result in updateAndGetEvent.
     */
    private int firstChildIndex;


    protected PointerArrow arrow;
    
    /**
     * These start at 65536, the fixed-point form passed to FixedMath.multiply and
     * CommonUtils.fixedPointLimit, and hold only this node's own scale; getCombinedScaleX and
     * getCombinedScaleY multiply in the ancestors' scales.
     */
    private int scaleX;
    private int scaleY;

    /**
     * fade is drawn beneath the children and overlay above them; both are advanced in
     * updateAndGetEvent, and a visible fade claims input there.
     */
    private FadeEffect fade;
    private FadeEffect overlay;

    public int order; 
    
    /**
     * Sums x up the parent chain; e.g. a child at x 10 under a parent at 40 whose root is at 5
     * gives 55.
     */
    public int getAbsoluteX() {
        return (parent != null ? parent.getAbsoluteX() : 0) + x;
    }

    public int getAbsoluteY() {
        return (parent != null ? parent.getAbsoluteY() : 0) + y;
    }

    public final int getX() {
        return x;
    }

    
    public final int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Applies only this node's own scale, not the combined scale of its ancestors.
     */
    public int getScaledWidth() {
        return CommonUtils.fixedPointLimit(width, scaleX);
    }


    public int getScaledHeight() {
        return CommonUtils.fixedPointLimit(height, scaleY);
    }
    

    /**
     * A new node is visible, at depth 128, unscaled, with no parent and an empty child list.
     */
    public SceneNode(int x, int y, int width, int height) {
        parent = null;
        scaleY = (scaleX = 65536);
        order = 0;

        eventCodes = new int[3     ];
        soundIds = new int[3	];
        for(int i = 0; i < 3; i++)
        {
            eventCodes[i] = 16777215;
            soundIds[i] = -1;
        }

        this.x = x;	
        this.y = y;
        this.width = width;
        this.height = height;
        depth = 128;
        visible = true;

        firstChildIndex = -1;

        children = new ObjectList();
    }

    
    /**
     * Moves the child toward index 0 while the sibling before it has a greater depth, and stops at
     * the first sibling with an equal or lower depth. E.g. depths [100, 128, 200] plus a pushed
     * 150 at index 3: it swaps past 200, then stops at 128, giving [100, 128, 150, 200].
     */
    private void bubbleChild(int childIdx) {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (i < childIdx) {
                if (getChild(childIdx).depth >= getChild(i).depth) {
                    break;
                }
                children.swap(childIdx, i);
                childIdx = i;
            }

        }
    }

    
    /**
     * Draws this node's fade before recursing, so a parent's fade lies under its children; a child
     * that is not visible has its whole subtree skipped.
     */
    private void drawPreChildren() {

        if (fade != null) {
            fade.drawOverlay();
        }

        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) != null) {
                SceneNode child = (SceneNode) children.get(i);
                if (child.visible) {
                    child.drawPreChildren();
                }
            }
        }

    }

    
    /**
     * Recursing first and drawing the overlay afterwards puts a parent's overlay on top of
     * everything its children draw.
     */
    private void drawPostChildren() {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) != null) {
                SceneNode child = (SceneNode) children.get(i);
                if (child.visible) {
                    child.drawPostChildren();
                }
            }
        }

        if (overlay != null) {
            overlay.drawOverlay();
        }

    }

    /**
     * The order matters: fades are drawn under everything, then each node's arrow is drawn, then
     * overlays are drawn on top.
     */
    public final void renderTree() {
        drawPreChildren();
        tickChildren();
        drawPostChildren();
    }
    
    /**
     * Every call restarts from alpha 0, so calling this during a fade makes the overlay jump back
     * to clear before it rises to 128 over 500 frameDelta units.
     */
    public final void fadeIn() {

        if (fade == null) {
            fade = new FadeEffect();
        }

        fade.elapsed = 0;
        fade.alpha = 0;
        fade.startAlpha = 0;
        fade.targetAlpha = 128;
        fade.duration = 500;

    }

    /**
     * Starting from the current alpha means that fading out in the middle of a fade-in continues
     * from the value already reached instead of jumping.
     */
    public final void fadeOut() {

        if (fade == null) {
            fade = new FadeEffect();
        }

        fade.elapsed = 0;
        fade.startAlpha = fade.alpha;
        fade.targetAlpha = 0;
        fade.duration = 500;
    }
    
    /**
     * Recurses to the root and folds each ancestor's scale in with FixedMath.multiply.
     */
    public int getCombinedScaleX() {
        int combinedScaleX = this.scaleX;
        SceneNode parent = this.parent;
        if (parent != null) {
            combinedScaleX = FixedMath.multiply(combinedScaleX, parent.getCombinedScaleX());
        }
        return combinedScaleX;
    }

    
    public int getCombinedScaleY() {
        int combinedScaleY = this.scaleY;
        SceneNode parent = this.parent;
        if (parent != null) {
            combinedScaleY = FixedMath.multiply(scaleY, parent.getCombinedScaleY());
        }
        return combinedScaleY;
    }

    
    /**
     * Local x minus the pivot offset, which is 0 in this class, so the result equals x unless
     * getAbsoluteLeftPivoted is overridden.
     */
    public final int getLeft() {
        return x - getAbsoluteLeftPivoted();
    }

    
    public final int getRight() {
        return getLeft() + getWidth();
    }

    
    /**
     * Combines the absolute left edge with half of the unscaled width.
     */
    public final int getCenterX() {
        return getAbsoluteLeft() + (getWidth() >> 1);
    }

    
    public final int getCenterY() {
        return getAbsoluteTop() + (getHeight() >> 1);
    }

    
    public final int getTop() {
        return y - getAbsoluteTopPivoted();
    }

    
    public final int getBottom() {
        return getTop() + getHeight();
    }

    public final void clearArrow() {
        if (arrow != null) {
            arrow.dispose();
            arrow = null;
        }
    }

    
    /**
     * Replaces any current arrow without disposing it; use clearArrow first if the old one must be
     * released.
     */
    public final PointerArrow showArrow(int type, boolean flipped) {

        arrow = new PointerArrow(this, type, flipped);
        return this.arrow;
    }

    /**
     * Detaches from the parent before the arrow and children are disposed; removeChild clears each
     * child's parent link, so the child's own dispose does not try to remove itself again.
     * Afterwards children is null, so the node must not be drawn, updated or given new children.
     */
    public void dispose() {

        overlay = null;
        fade = null;
        eventCodes = null;
        soundIds = null;

        if (parent != null) {
            parent.removeChild(this);
        }
        parent = null;

        if (arrow != null) {
            arrow.dispose();
            arrow = null;
        }
        destroyChildren(true);
        children = null;
    }

    
    /**
     * Children are ticked before this node's own arrow is drawn, so a parent's arrow appears above
     * its children.
     */
    public void tickChildren() {
        
        int i = 0;
        
        for( i = 0; i < children.size(); i ++ )
        {
            if( children.get( i ) != null )
            {
                SceneNode child = (SceneNode)children.get( i );
                
                if( child.visible )
                {
                    child.tickChildren();
                }
            }
        }
        
        if( arrow != null )
        {
            arrow.draw();
        }
        
                
    }

    // The first argument is not used; the code goes into event slot 1.
    public final void setTriggerEvent(int reserved, int eventCode)
    {
        setEvent(1, eventCode, -1);
    }

    public final void setEvent(int slot, int eventCode, int soundId)
    {
        eventCodes[slot] = eventCode;
        soundIds[slot] = soundId;
    }

    /**
     * The child is appended and then bubbled forward past any sibling with a greater depth, so it
     * lands after siblings of equal depth; the parent link is set last.
     */
    public final void addChild(SceneNode child) {

        children.push(child);
        bubbleChild(children.size() - 1);
        child.setParent(this);

    }

    public final void insertChildFirst(SceneNode child) {
        
        children.insertAt(0, child);
        bubbleChild(children.size() - 1);
        child.setParent(this);

    }

    
    /**
     * Sets only the link and does not add this node to the parent's children, which addChild does.
     */
    public void setParent(SceneNode parent) {
        this.parent = parent;
    }

    /**
     * p is treated as relative to the parent's absolute origin, and the stored x is
     * parent-relative too, so p is stored as it is.
     */
    public final void setPosition(Vector2 p) {

        int px = 0;
        int py = 0;
        
        if (parent != null) {
            px = parent.getAbsoluteX();
            py = parent.getAbsoluteY();
        }
        x = (int) p.x;
        y = (int) p.y;
    }

    
    
    public void setVisible(boolean v) {
        this.visible = v;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Stores the pivot plus the given value, the inverse of getLeft and getTop; with a pivot of 0
     * it acts like setX and setY.
     */
    public void setOffset(int x, int y) {
        this.x = getAbsoluteLeftPivoted() + x;
        this.y = getAbsoluteTopPivoted() + y;
    }

    
    /**
     * Converts an absolute point to a parent-relative one and adds the pivots; e.g. a parent at
     * absolute (100, 50) and a call with (130, 70) store 30 and 20 plus the pivots.
     */
    public final void setPositionWithPivot(int x, int y) {

        int px = 0;
        int py = 0;
        if (parent != null) {
            px = parent.getAbsoluteX();
            py = parent.getAbsoluteY();
        }
        this.x = x - px + getAbsoluteLeftPivoted();
        this.y = y - py + getAbsoluteTopPivoted();

    }

    
    public final void setLocalPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The same conversion without pivots; a node with no parent stores the values unchanged.
     */
    public final void setAbsolutePosition(int x, int y)
    {
        int px = 0;
        int py = 0;
        if(parent != null)
        {
            px = parent.getAbsoluteX();
            py = parent.getAbsoluteY();
        }
        this.x = x - px;
        this.y = y - py;
    }

    /**
     * Builds the image's on-screen box from the node's absolute position minus the image's scaled
     * offset, widens it by tolerance and tests a tap against it. The scale arguments let a caller
     * use a scale other than this node's own.
     */
    protected final boolean hitTestRect(int imageID, int tolerance, int scaleX, int scaleY) {

        int boundsX = getAbsoluteX()
                - CommonUtils.fixedPointLimit(TextureManager.getOffsetX(imageID), scaleX);
        int boundsY = getAbsoluteY()
                - CommonUtils.fixedPointLimit(TextureManager.getOffsetY(imageID), scaleY);
        int boundsW = CommonUtils.fixedPointLimit(TextureManager.getWidth(imageID)
                + tolerance, scaleX);
        int boundsH = CommonUtils.fixedPointLimit(TextureManager.getHeight(imageID), scaleY);

        return TouchTracker.isTapInRect(boundsX - tolerance, boundsY - tolerance,
                boundsX + boundsW, boundsY + boundsH + tolerance);
    }

    /**
     * Builds the same box without widening and tests it with isTouchInRect, using this node's own
     * scale rather than the combined one.
     */
    protected final boolean hitTestBounds(int imageID, int tolerance) {

        int scaleX = this.scaleX;
        int scaleY = this.scaleY;

        int boundsX = getAbsoluteX()
                - CommonUtils.fixedPointLimit(TextureManager.getOffsetX(imageID), scaleX);
        int boundsY = getAbsoluteY()
                - CommonUtils.fixedPointLimit(TextureManager.getOffsetY(imageID), scaleY);
        int boundsW = CommonUtils.fixedPointLimit(TextureManager.getWidth(imageID), scaleX);
        int boundsH = CommonUtils.fixedPointLimit(TextureManager.getHeight(imageID), scaleY);

        return TouchTracker.isTouchInRect(boundsX, boundsY,
                boundsX + boundsW, boundsY + boundsH);
    }

    /**
     * Passes this node's own scale to hitTestRect.
     */
    protected final boolean hitTest(int imageID, int tolerance) {
        return hitTestRect(imageID, 6, this.scaleX, this.scaleY);
    }

    
    /**
     * With destroy set, each child is taken from the end, so no elements shift, then unlinked and
     * disposed together with its subtree. Without it, the children are only dropped from the list
     * and keep their parent link. Either way a fresh empty list replaces the old one.
     */
    public void destroyChildren(boolean destroy)
    {
        
        if(children != null)
        {
            if(destroy)
            {
                while(children.size() > 0)
                {
                    SceneNode child = (SceneNode)children.get(children.size() - 1);
                    removeChild((SceneNode)children.get(children.size() - 1));
                    child.dispose();
                }

            } else
            {
                children.clear();
            }
            children = null;
            children = new ObjectList();
        }
    }
    
    /**
     * A null child is ignored; otherwise the child's parent link is cleared even when the child
     * was not found in this list.
     */
    public final void removeChild(SceneNode child) {
        if (child != null) {
            int childIdx = children.indexOf(child);
            if (childIdx != -1) {
                children.removeAt(childIdx);
            }

            child.parent = null;
        }
    }

    /**
     * Builds the box from the absolute left and top edges and this node's own scale;
     * isTappedInside builds the same box through getScaledWidth and getScaledHeight and checks a
     * tap instead.
     */
    protected boolean isTouchStartInside() {

        int boundsX = getAbsoluteLeft();
        int boundsY = getAbsoluteTop();
        int boundsW = CommonUtils.fixedPointLimit(width, scaleX);
        int boundsH = CommonUtils.fixedPointLimit(height, scaleY);

        return TouchTracker.isTouchStartInRect(boundsX, boundsY, boundsX + boundsW,
                boundsY + boundsH);
    }

    protected boolean isTappedInside() {

        int boundsX = getAbsoluteLeft();
        int boundsY = getAbsoluteTop();
        int boundsW = getScaledWidth();
        int boundsH = getScaledHeight();

        return TouchTracker.isTapInRect(boundsX, boundsY, boundsX + boundsW, boundsY
                + boundsH);
    }

    public final void setScale(int x, int y)
    {
        this.scaleX = x;
        this.scaleY = y;
    }

    /**
     * Re-sorts this node among its siblings, but bubbleChild only moves a node toward index 0, so
     * raising the depth leaves the node where it is.
     */
    public final void setDepth(int depth)
    {
        this.depth = depth;
        
        if (parent != null) {
            parent.bubbleChild(parent.children.indexOf(this));
        }
    }

    public final int getEventCode(int slot) {
        return eventCodes[slot];
    }

    public int getAbsoluteLeft() {
        return getAbsoluteX() - getAbsoluteLeftPivoted();
    }

    public int getAbsoluteTop() {
        return getAbsoluteY() - getAbsoluteTopPivoted();
    }

    public final SceneNode getChild(int index) {
        return (SceneNode) children.get(index);
    }

    public int getAbsoluteRight() {
        return getAbsoluteLeft() + getWidth();
    }

    public final PointerArrow showArrow(int type) {
        return showArrow(type, false);
    }

    public int getAbsoluteBottom() {
        return getAbsoluteTop() + getHeight();
    }
    
    public final SceneNode getParent() {
        return parent;
    }
    
    /**
     * The loop stops at the first ancestor that has no parent; a node that has no parent is its
     * own root.
     */
    public final SceneNode getRoot()
    {
        SceneNode root = this;
        SceneNode ancestor;
        // Walk up to the topmost ancestor
        for(ancestor = parent; ancestor != null && ancestor.parent != null; ancestor = ancestor.parent)
        {
        }

        if(ancestor != null)
        {
            return ancestor;
        } else
        {
            return root;
        }
    }
    
    public final boolean isVisible() {
        return visible;
    }

    
    public int getAbsoluteTopPivoted() {
        return 0;
    }

    
    
    /**
     * Gives the same values as getAbsoluteX and getAbsoluteY, packed into a Vector2.
     */
    public final Vector2 getAbsolutePosition() {

        int px = 0;
        int py = 0;
        if (parent != null) {
            px = parent.getAbsoluteX();
            py = parent.getAbsoluteY();
        }
        return new Vector2(px + x, py + y);
    }

    
    /**
     * The pivot offsets are 0 in this class; the left, top, offset and pivot-position methods all
     * subtract or add them, so an override shifts all of those together.
     */
    public int getAbsoluteLeftPivoted() {
      
        return 0;
    }

    /**
     * Advances the fades, asks the visible children for an event code from the topmost down, and updates
     * the arrow. The sentinels 16777214 and 16777215 mean no result. firstChildIndex records the
     * child that supplied the result.
     */
    public int updateAndGetEvent()
    {
        
            if(overlay != null)
            {
                overlay.advance();
            }

            if(fade != null)
            {
                fade.advance();
            }

            // Children are visited from the topmost down; the first one that
            // reports a result other than 16777214 sets the result.
            int i = children.size() - 1;
            // A node with no visible children, such as a leaf, returns this value unchanged.
            int event = 16777214;
            do
            {
                if(i < 0)
                {
                    break;
                }
                if(children.get(i) != null)
                {
                    SceneNode child = (SceneNode)children.get(i);
                    if(child.visible)
                    {
                        // Every visible child is updated even after a result has been found, so
                        // each subtree's fades and arrows still advance.
                        int childEvent = child.updateAndGetEvent();
                        // A real code locks the result, but 16777215 can still be replaced by a
                        // child further down. E.g. children returning, from the top, 16777214,
                        // 16777215 and 42 give 42, and firstChildIndex is the index of the child
                        // that returned 42.
                        if(event == 16777215 || event == 16777214)
                        {
                            if(childEvent == 16777215)
                            {
                                firstChildIndex = i;
                                event = childEvent;
                            } else
                            if(childEvent != 16777214)
                            {
                                firstChildIndex = i;
                                event = childEvent;
                            }
                        }
                    }
                }
                i--;
            } while(true);
            if(arrow != null)
            {
                arrow.updatePulse();
            }
            boolean hitdisabled = event == 16777214 || event == 16777215;
            // When no child produced a result and this node's fade is visible, any touch or key
            // activity sets GameConfig.inputClaimed.
            if(hitdisabled && fade != null && fade.alpha != 0)
            {
                if(!GameConfig.inputClaimed && (TouchTracker.isTouchStarted() || TouchTracker.isTouchActive() || TouchTracker.isTouchReleased()))
                {
                    GameConfig.inputClaimed = true;
                }
                if(!GameConfig.inputClaimed && (KeyState.isPressed(Integer.MAX_VALUE) || KeyState.isDown(Integer.MAX_VALUE) || KeyState.isReleased(Integer.MAX_VALUE)))
                {
                    GameConfig.inputClaimed = true;
                }
            }
            return event;       
    }
}
