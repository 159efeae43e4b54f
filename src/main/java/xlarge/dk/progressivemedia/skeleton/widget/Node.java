/*
 * Implements a node of a retained UI tree. Each node holds a position relative to its parent, a
 * size, fixed-point scales, an alpha that also orders siblings, and a child list. update draws
 * visible subtrees in three passes: back fades with the parent before its children, then
 * renderTree content, then front fades with children before the parent. computeFocus is the
 * per-frame logic pass: it steps fades, asks visible children from last to first for a focus
 * result, advances the animator, and while the back overlay is showing marks input as consumed.
 * Absolute coordinates are summed up the parent chain on demand, so moving a parent moves its
 * whole subtree.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.input.KeyInput;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public class Node {

    public static boolean drawOutlines = false;

    /**
     * renderTree attaches this after the children are drawn, and computeFocus advances it each
     * frame.
     */
    protected PulseIndicator animator;
    /**
     * Applied after the children in drawFrontLayers, so it covers them; it stays null unless
     * assigned elsewhere.
     */
    private Fade frontFade;
    /**
     * Applied before the children in drawBackLayers; startFadeIn and startFadeOut create it on
     * first use.
     */
    private Fade backFade;
    Node parent = null;
    /**
     * Fixed-point scale with FixedMath.ONE as 1.0. Display sizes and hit boxes divide by it, and
     * getCombinedScaleX multiplies it through the ancestors.
     */
    private int scaleX = FixedMath.ONE;
    private int scaleY = FixedMath.ONE;
    public int layer = 0;
    /**
     * Three color slots, set to 0xffffff with pick index -1 by the constructor.
     */
    protected int[] colors = new int[3];
    protected int[] colorIndices = new int[3];
    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    /**
     * Besides its use as a value, alpha orders siblings: sortChildUp keeps lower alpha earlier in
     * the list, so higher alpha draws later and is asked for focus first.
     */
    protected int alpha;
    protected boolean visible;
    /**
     * Index of the child that last supplied this node's focus result; -1 until one does.
     */
    private int focusIndex;
    protected ObjectList children;

    public final int getColor(int index) {
        return this.colors[index];
    }

    public final void setColorStop(int index, int color, int pick) {
        this.colors[index] = color;
        this.colorIndices[index] = pick;
    }

    public final void setColor(int color, int pickColor) {
        setColorStop(1, pickColor, -1);
    }

    /**
     * Position is relative to the parent. New nodes start visible with alpha 128 and an empty
     * child list.
     */
    public Node(int positionX, int positionY, int width, int height) {
        for (int colorSlot = 0; colorSlot < 3; colorSlot++) {
            this.colors[colorSlot] = 0xffffff;
            this.colorIndices[colorSlot] = -1;
        }
        this.posX = positionX;
        this.posY = positionY;
        this.width = width;
        this.height = height;
        this.alpha = 128;
        this.visible = true;
        this.focusIndex = -1;
        this.children = new ObjectList();
    }

    /**
     * Margins are 0 here. Subclasses can override these to offset getLeft, getTop, getInnerX and
     * getInnerY from the stored position.
     */
    public int getMarginTop() {
        return 0;
    }

    public int getMarginLeft() {
        return 0;
    }

    public final int getTop() {
        return this.posY - getMarginTop();
    }

    public final int getLeft() {
        return this.posX - getMarginLeft();
    }

    public final int getRight() {
        return this.getLeft() + this.getWidth();
    }

    public final int getBottom() {
        return this.getTop() + this.getHeight();
    }

    /**
     * Despite its name, this is a press hit test: it checks for a press inside the box at the
     * inner position, sized as width and height divided by this node's own scale.
     */
    protected boolean isOnScreen() {
        final int leftEdge = getInnerX();
        final int topEdge = getInnerY();
        final int scaledWidth = MathUtils.fixedPointDivide(this.width, this.scaleX);
        final int scaledHeight = MathUtils.fixedPointDivide(this.height, this.scaleY);
        return GestureTracker.isPressedInside(leftEdge, topEdge, leftEdge + scaledWidth, topEdge + scaledHeight);
    }

    /**
     * Same box as isOnScreen, built through getDisplayWidth and getDisplayHeight, but it also
     * accepts a held touch.
     */
    protected boolean isWithinBounds() {
        final int leftEdge = getInnerX();
        final int topEdge = getInnerY();
        final int scaledWidth = getDisplayWidth();
        final int scaledHeight = getDisplayHeight();
        return GestureTracker.isPressedOrHeldInside(leftEdge, topEdge, leftEdge + scaledWidth, topEdge + scaledHeight);
    }

    /**
     * getAbsoluteX recurses through every ancestor, so this costs one call per level of depth.
     */
    public int getInnerX() {
        return getAbsoluteX() - getMarginLeft();
    }

    public int getInnerY() {
        return getAbsoluteY() - getMarginTop();
    }

    public final int getCenterX() {
        return getInnerX() + (getWidth() >> 1);
    }

    public final int getCenterY() {
        return getInnerY() + (getHeight() >> 1);
    }

    /**
     * Right edge in absolute coordinates.
     */
    public int getAbsoluteRight() {
        return getWidth() + getInnerX();
    }

    /**
     * Bottom edge in absolute coordinates.
     */
    public int getAbsoluteBottom() {
        return getHeight() + getInnerY();
    }

    public int getDisplayWidth() {
        return MathUtils.fixedPointDivide(this.width, this.scaleX);
    }

    public int getDisplayHeight() {
        return MathUtils.fixedPointDivide(this.height, this.scaleY);
    }

    /**
     * The vector is relative to the parent, like posX, so it is stored as it is.
     */
    public final void setPosition(Vector2 positionVector) {
        this.posX = (int) positionVector.x;
        this.posY = (int) positionVector.y;
    }

    /**
     * Returns absolute coordinates, unlike setPosition, which takes parent-relative ones.
     */
    public final Vector2 getPosition() {
        int parentX = 0;
        int parentY = 0;
        if (this.parent != null) {
            parentX = this.parent.getAbsoluteX();
            parentY = this.parent.getAbsoluteY();
        }
        return new Vector2(parentX + this.posX, parentY + this.posY);
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int newWidth) {
        this.width = newWidth;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int newHeight) {
        this.height = newHeight;
    }

    public final int getX() {
        return this.posX;
    }

    public void setX(int positionX) {
        this.posX = positionX;
    }

    public final int getY() {
        return this.posY;
    }

    public void setY(int positionY) {
        this.posY = positionY;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Re-sorts this node among its siblings. sortChildUp only moves it toward the front, so
     * raising alpha leaves it in place. If the parent's list does not hold this node, indexOf
     * gives -1 and nothing moves.
     */
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        if (this.parent != null) {
            this.parent.sortChildUp(this.parent.children.indexOf(this));
        }
    }

    public final void setScale(int scaleX, int scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Multiplies this scale by each ancestor's combined scale recursively, ending at the root.
     */
    public int getCombinedScaleX() {
        int combined = this.scaleX;
        Node parentNode = this.parent;
        if (parentNode != null) {
            combined = FixedMath.multiply(combined, parentNode.getCombinedScaleX());
        }
        return combined;
    }

    public int getCombinedScaleY() {
        int combined = this.scaleY;
        Node parentNode = this.parent;
        if (parentNode != null) {
            combined = FixedMath.multiply(combined, parentNode.getCombinedScaleY());
        }
        return combined;
    }

    /**
     * Sums posX from this node up to the root. For example, a root at 10 with a child at 20 gives
     * the child 30.
     */
    public int getAbsoluteX() {
        final int parentOffset = this.parent != null ? this.parent.getAbsoluteX() : 0;
        return parentOffset + this.posX;
    }

    public int getAbsoluteY() {
        final int parentOffset = this.parent != null ? this.parent.getAbsoluteY() : 0;
        return parentOffset + this.posY;
    }

    /**
     * Inverse of getAbsoluteX and getAbsoluteY. For example, with a parent at absolute 100, a
     * target of 130 stores posX 30.
     */
    public final void setAbsolutePosition(int absoluteLeft, int absoluteTop) {
        int parentAbsoluteX = 0;
        int parentAbsoluteY = 0;
        if (this.parent != null) {
            parentAbsoluteX = this.parent.getAbsoluteX();
            parentAbsoluteY = this.parent.getAbsoluteY();
        }
        this.posX = absoluteLeft - parentAbsoluteX;
        this.posY = absoluteTop - parentAbsoluteY;
    }

    /**
     * Adds the margins back, so getInnerX and getInnerY afterwards equal the given absolute
     * coordinates.
     */
    public final void setPositionWithMargin(int absoluteLeft, int absoluteTop) {
        int parentAbsoluteX = 0;
        int parentAbsoluteY = 0;
        if (this.parent != null) {
            parentAbsoluteX = this.parent.getAbsoluteX();
            parentAbsoluteY = this.parent.getAbsoluteY();
        }
        this.posX = (absoluteLeft - parentAbsoluteX) + getMarginLeft();
        this.posY = (absoluteTop - parentAbsoluteY) + getMarginTop();
    }

    /**
     * Takes local coordinates and adds the margins, so getLeft and getTop afterwards return
     * exactly x and y.
     */
    public void setPositionOffset(int x, int y) {
        this.posX = x + getMarginLeft();
        this.posY = y + getMarginTop();
    }

    public final void setPositionRaw(int localX, int localY) {
        this.posX = localX;
        this.posY = localY;
    }

    /**
     * The parent's back fade is drawn first, so the back fades of its children are layered above
     * it.
     */
    private void drawBackLayers() {
        if (this.backFade != null) {
            this.backFade.apply();
        }
        for (int childIndex = 0; childIndex < this.children.size(); childIndex++) {
            if (this.children.get(childIndex) != null) {
                Node child = (Node)this.children.get(childIndex);
                if (child.visible) {
                    child.drawBackLayers();
                }
            }
        }
    }

    private void drawFrontLayers() {
        for (int childIndex = 0; childIndex < this.children.size(); childIndex++) {
            if (this.children.get(childIndex) != null) {
                Node child = (Node)this.children.get(childIndex);
                if (child.visible) {
                    child.drawFrontLayers();
                }
            }
        }
        if (this.frontFade != null) {
            this.frontFade.apply();
        }
    }

    /**
     * Visible children draw in list order (low alpha first), then the animator draws over them.
     * Subclasses that override this must call super to keep the children drawn.
     */
    public void renderTree() {
        for (int childIndex = 0; childIndex < this.children.size(); childIndex++) {
            if (this.children.get(childIndex) != null) {
                Node child = (Node)this.children.get(childIndex);
                if (child.visible) {
                    child.renderTree();
                }
            }
        }
        if (this.animator != null) {
            this.animator.attach();
        }
    }

    /**
     * The order matters: back fades sit under all content and front fades over it. An invisible
     * child skips all three passes with its whole subtree.
     */
    public final void update() {
        drawBackLayers();
        renderTree();
        drawFrontLayers();
    }

    /** Moves the child at the given index toward the front while a sibling before it has a higher alpha. */
    private void sortChildUp(int index) {
        int currentIndex = index;
        // Walks from the back of the list and swaps the node toward the front each time a sibling
        // before it has a greater alpha; stops at the first such sibling it is not below.
        for (int compareIndex = this.children.size() - 1; compareIndex >= 0; compareIndex--) {
            if (compareIndex < currentIndex) {
                Node current = (Node)this.children.get(currentIndex);
                Node compare = (Node)this.children.get(compareIndex);
                if (current.alpha >= compare.alpha) {
                    return;
                }
                // For example, with sibling alphas [64, 128, 200] and a new child of alpha 100 at
                // index 3, it swaps past 200 and 128, stops at 64, and ends at index 1.
                this.children.swap(currentIndex, compareIndex);
                currentIndex = compareIndex;
            }
        }
    }

    public final void addChild(Node child) {
        // The child is pushed last and then moved up by alpha. The parent link is set only after
        // the sort, which reads alphas and not parents.
        this.children.push(child);
        sortChildUp(this.children.size() - 1);
        child.setParent(this);
    }

    public final void addChildAtBottom(Node child) {
        // Inserting at index 0 places the child first, so it draws under its siblings and is asked
        // for focus last.
        this.children.insertAt(0, child);
        sortChildUp(this.children.size() - 1);
        child.setParent(this);
    }

    /**
     * The child's parent is cleared even when it was not in this list.
     */
    public final void removeChild(Node child) {
        if (child != null) {
            final int index = this.children.indexOf(child);
            if (index != -1) {
                this.children.removeAt(index);
            }
            child.parent = null;
        }
    }

    /**
     * When disposing, children are removed from the end, and each is unlinked before destroy. This
     * clears its parent so destroy does not try to remove it from this list again. Either way, the
     * list is replaced by a fresh empty one.
     */
    public void clearChildren(boolean trueForDisposing) {
        if (this.children != null) {
            if (trueForDisposing) {
                while (this.children.size() > 0) {
                    Node lastChild = (Node)this.children.get(this.children.size() - 1);
                    removeChild((Node)this.children.get(this.children.size() - 1));
                    lastChild.destroy();
                }
            } else {
                this.children.clear();
            }
            this.children = null;
            this.children = new ObjectList();
        }
    }

    public final Node getParent() {
        return this.parent;
    }

    public void setParent(Node newParent) {
        this.parent = newParent;
    }

    public final Node getChild(int index) {
        return (Node)this.children.get(index);
    }

    /**
     * Climbs to the topmost ancestor, and returns this node itself when it has no parent.
     */
    public final Node getRoot() {
        Node root = this;
        Node current = this.parent;
        while (current != null && current.parent != null) {
            current = current.parent;
        }
        return current != null ? current : root;
    }

    /**
     * Steps this node's fades first, so the alpha checked below is current for this frame. It then
     * walks the children from last to first and calls computeFocus on every visible child, even
     * after the result is settled, so their fades and animators keep advancing.
     */
    public int computeFocus() {
        if (this.frontFade != null) {
            this.frontFade.step();
        }
        if (this.backFade != null) {
            this.backFade.step();
        }
        // 16777214 is the starting value. Both it and 16777215 leave the result open for earlier
        // children to decide.
        int foundFocus = 16777214;
        for (int i = this.children.size() - 1; i >= 0; i--) {
            int newFocus;
            if (this.children.get(i) != null) {
                Node child = (Node)this.children.get(i);
                if (child.visible) {
                    int childFocus = child.computeFocus();
                    // For example, child results 16777214, 16777215 and 5 met in walk order give:
                    // the first is ignored, the second is taken with focusIndex set to that child,
                    // and 5 then replaces it because 16777215 still leaves the result open. The
                    // final result is 5, with focusIndex 0.
                    if (foundFocus == 16777215 || foundFocus == 16777214) {
                        if (childFocus == 16777215) {
                            this.focusIndex = i;
                            newFocus = childFocus;
                        } else if (childFocus == 16777214) {
                            newFocus = foundFocus;
                        } else {
                            this.focusIndex = i;
                            newFocus = childFocus;
                        }
                    } else {
                        newFocus = foundFocus;
                    }
                } else {
                    newFocus = foundFocus;
                }
            } else {
                newFocus = foundFocus;
            }
            foundFocus = newFocus;
        }
        if (this.animator != null) {
            this.animator.advance();
        }
        // When nothing else took focus and the overlay is showing, any touch or key input sets
        // GameConfig.inputConsumed.
        if ((foundFocus == 16777214 || foundFocus == 16777215) && this.backFade != null && this.backFade.alpha != 0) {
            if (!GameConfig.inputConsumed && (GestureTracker.isPressed() || GestureTracker.isPressedOrHeld() || GestureTracker.isReleased())) {
                GameConfig.inputConsumed = true;
            }
            if (!GameConfig.inputConsumed && (KeyInput.isPressed(Integer.MAX_VALUE) || KeyInput.isHeld(Integer.MAX_VALUE) || KeyInput.isReleased(Integer.MAX_VALUE))) {
                GameConfig.inputConsumed = true;
            }
        }
        return foundFocus;
    }

    /**
     * Shortcut for createAnimator with largeOffset false.
     */
    public final PulseIndicator createSimpleAnimator(int type) {
        return createAnimator(type, false);
    }

    /**
     * The new PulseIndicator becomes this node's animator, which renderTree attaches and
     * computeFocus advances.
     */
    public final PulseIndicator createAnimator(int type, boolean largeOffset) {
        this.animator = new PulseIndicator(this, type, largeOffset);
        return this.animator;
    }

    public final void clearAnimator() {
        if (this.animator != null) {
            this.animator.dispose();
            this.animator = null;
        }
    }

    /**
     * Builds a box from the texture size, anchored at the absolute position minus the texture's
     * aux offsets; sizes and offsets are divided by the given scales. The margin widens the box to
     * the left, up and down, and is added to the width before scaling. The test passes on a
     * released touch.
     */
    protected final boolean hitTest(int textureId, int margin, int scaleX, int scaleY) {
        final int scaledWidth = TextureManager.getWidth(textureId) + margin;
        final int scaledHeight = TextureManager.getHeight(textureId);
        final int auxOffsetX = TextureManager.getAux(textureId);
        final int auxOffsetY = TextureManager.getAuxB(textureId);
        final int left = getAbsoluteX() - MathUtils.fixedPointDivide(auxOffsetX, scaleX);
        final int top = getAbsoluteY() - MathUtils.fixedPointDivide(auxOffsetY, scaleY);
        return GestureTracker.isReleasedInside(left - margin, top - margin, left + MathUtils.fixedPointDivide(scaledWidth, scaleX), top + MathUtils.fixedPointDivide(scaledHeight, scaleY) + margin);
    }

    /**
     * Always uses margin 8 and this node's own scales.
     */
    protected final boolean hitTestDefault(int textureId, int margin) {
        return hitTest(textureId, 8, this.scaleX, this.scaleY);
    }

    /**
     * Same texture box as hitTest with no margin, tested against a released touch; the centered
     * argument is unused.
     */
    protected final boolean containsPoint(int textureId, int centered) {
        final int alphaMask = 0;
        final int adjustedWidth = 0 + TextureManager.getWidth(textureId);
        final int adjustedHeight = TextureManager.getHeight(textureId);
        final int auxOffsetX = TextureManager.getAux(textureId);
        final int auxOffsetY = TextureManager.getAuxB(textureId);
        final int left = getAbsoluteX() - MathUtils.fixedPointDivide(auxOffsetX, this.scaleX);
        final int top = getAbsoluteY() - MathUtils.fixedPointDivide(auxOffsetY, this.scaleY);
        int scaledWidth = MathUtils.fixedPointDivide(adjustedWidth, this.scaleX);
        int scaledHeight = 0 + MathUtils.fixedPointDivide(adjustedHeight, this.scaleY);
        scaledWidth -= alphaMask;
        scaledHeight -= alphaMask;
        int netX = left - alphaMask;
        int netY = top - alphaMask;
        return GestureTracker.isReleasedInside(netX - 0, netY - 0, netX + scaledWidth, netY + scaledHeight);
    }

    /**
     * Both starters drive the backFade field; it rises from 0 to 0x80 over 500 ms.
     */
    public final void startFadeIn() {
        if (this.backFade == null) {
            this.backFade = new Fade();
        }
        this.backFade.elapsed = 0;
        this.backFade.alpha = 0;
        this.backFade.startAlpha = 0;
        this.backFade.targetAlpha = 0x80;
        this.backFade.duration = 500;
    }

    /**
     * Starts from the current alpha, so a fade-in cut short reverses from where it stood. At 0 the
     * overlay stops drawing, and computeFocus stops consuming input.
     */
    public final void startFadeOut() {
        if (this.backFade == null) {
            this.backFade = new Fade();
        }
        this.backFade.elapsed = 0;
        this.backFade.startAlpha = this.backFade.alpha;
        this.backFade.targetAlpha = 0;
        this.backFade.duration = 500;
    }

    /**
     * Detaches from the parent first, then destroys the subtree recursively through clearChildren.
     * Afterwards colors and children are null, so the node cannot be reused.
     */
    public void destroy() {
        this.frontFade = null;
        this.backFade = null;
        this.colors = null;
        this.colorIndices = null;
        if (this.parent != null) {
            this.parent.removeChild(this);
        }
        this.parent = null;
        if (this.animator != null) {
            this.animator.dispose();
            this.animator = null;
        }
        clearChildren(true);
        this.children = null;
    }
}
