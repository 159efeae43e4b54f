/*
 * Builds a tree of screen elements. Each node stores a position relative to its parent, a
 * fixed-point scale, a zOrder and an ordered child list, and gets its screen position and total
 * scale by adding parent offsets and multiplying parent scales up the chain. Each frame,
 * updateTree advances the fades and visits children from the last index down, collecting a marker.
 * render paints the backdrops from index 0 upward, then calls update, then paints the overlays.
 * raiseChild keeps the child list sorted by zOrder, so list order is paint order. Hit tests
 * compare GestureTracker touch positions with rectangles taken from texture frames or from the
 * node's own scaled size.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.input.KeyInput;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public class Node {
    public static boolean active = false;
    /**
     * A Spinner owned by this node: update calls its register and updateTree calls its animate,
     * and clearTransition or dispose releases it.
     */
    protected Spinner transition;
    /**
     * The overlay Fade, painted after all children in paintFront and advanced first in updateTree.
     */
    private Fade effect;
    /**
     * The backdrop Fade, painted before any children. fadeIn and fadeOut create it when needed,
     * and updateTree checks its alpha before claiming input.
     */
    private Fade fade;
    Node parent = null;
    /**
     * 65536 is the unit scale; getTotalScaleX multiplies this value with the scale of every
     * ancestor, and the stepFixed calls apply it to sizes.
     */
    private int scaleX = 65536;
    private int scaleY = 65536;
    public int priority = 0;
    protected int[] colors = new int[3];
    protected int[] colorKeys = new int[3];
    protected int localX;
    protected int localY;
    protected int width;
    protected int height;
    /**
     * Lower values sort toward index 0 of the parent's list and are painted first, so they end up
     * underneath.
     */
    protected int zOrder;
    protected boolean visible;
    /**
     * The index of the child whose marker updateTree last accepted; it stays -1 until a child is
     * accepted.
     */
    private int hitIndex;
    /**
     * Index 0 is painted first and sits at the bottom; updateTree visits children in the reverse
     * order.
     */
    protected ObjectList children;

    public Node(int nx, int ny, int w, int h) {
        for (int i = 0; i < 3; i++) {
            this.colors[i] = 16777215;
            this.colorKeys[i] = -1;
        }
        this.localX = nx;
        this.localY = ny;
        this.width = w;
        this.height = h;
        this.zOrder = 128;
        this.visible = true;
        this.hitIndex = -1;
        this.children = new ObjectList();
    }

    /**
     * Walks the node at index toward the front of the list one step at a time until it meets a
     * child with a zOrder no greater than its own; ties keep the newer node further back, so it is
     * painted later.
     */
    private void raiseChild(int index) {
        for (int i = index - 1; i >= 0; --i) {
            if (i == index) continue;
            // Example: with zOrders [128, 200] and a new 150 at index 2, 150 < 200 swaps it to
            // index 1, then 150 >= 128 stops, giving [128, 150, 200].
            if (this.getChild(index).zOrder >= this.getChild(i).zOrder) {
                return;
            }
            this.children.swap(index, i);
            index = i;
        }
    }

    private void paintBack() {
        // In the backdrop pass, this node's fade goes under its own children; null or hidden
        // children are skipped together with their whole subtrees.
        if (this.fade != null) {
            this.fade.draw();
        }
        for (int i = 0; i < this.children.size(); ++i) {
            if (this.children.get(i) == null) continue;
            Node child = (Node)this.children.get(i);
            if (!child.visible) continue;
            child.paintBack();
        }
    }

    private void paintFront() {
        for (int i = 0; i < this.children.size(); ++i) {
            if (this.children.get(i) == null) continue;
            Node child = (Node)this.children.get(i);
            if (!child.visible) continue;
            child.paintFront();
        }
        // Children are painted first, so this node's effect covers everything below it.
        if (this.effect != null) {
            this.effect.draw();
        }
    }

    public int getScreenX() {
        // Recursively adds each ancestor's localX; a root's screen x equals its localX. For
        // example, a parent at screen x 100 and a localX of 30 give 130.
        int ax = this.parent != null ? this.parent.getScreenX() : 0;
        return ax + this.localX;
    }

    public int getScreenY() {
        int ay = this.parent != null ? this.parent.getScreenY() : 0;
        return ay + this.localY;
    }

    public final int getX() {
        return this.localX;
    }

    public final int getY() {
        return this.localY;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getScaledWidth() {
        // Applies only this node's own scale, not the total scale of its ancestors.
        return GameUtils.stepFixed(this.width, this.scaleX);
    }

    public int getScaledHeight() {
        return GameUtils.stepFixed(this.height, this.scaleY);
    }

    /**
     * The order matters: backdrops are painted before update, which may draw content (Label draws
     * text there), and overlays are painted last so they sit on top.
     */
    public final void render() {
        this.paintBack();
        this.update();
        this.paintFront();
    }

    public final void fadeIn() {
        if (this.fade == null) {
            this.fade = new Fade();
        }
        // Every call restarts from alpha 0, so a fadeIn called in the middle of a fade jumps to
        // clear before rising to 128 over 500 units.
        this.fade.elapsed = 0;
        this.fade.alpha = 0;
        this.fade.startAlpha = 0;
        this.fade.targetAlpha = 128;
        this.fade.duration = 500;
    }

    public final void fadeOut() {
        if (this.fade == null) {
            this.fade = new Fade();
        }
        this.fade.elapsed = 0;
        // Starting from the current alpha lets a fade-out that interrupts a fade-in fall smoothly
        // without a jump.
        this.fade.startAlpha = this.fade.alpha;
        this.fade.targetAlpha = 0;
        this.fade.duration = 500;
    }

    public int getTotalScaleX() {
        int result = this.scaleX;
        if (this.parent != null) {
            // Recurses to the root, combining every ancestor's scale through FixedPoint.multiply.
            result = FixedPoint.multiply(result, this.parent.getTotalScaleX());
        }
        return result;
    }

    public int getTotalScaleY() {
        int result = this.scaleY;
        if (this.parent != null) {
            result = FixedPoint.multiply(result, this.parent.getTotalScaleY());
        }
        return result;
    }

    /**
     * getLeft, getRight, getTop and getBottom work in the parent's local space; getCenterX,
     * getCenterY and the Origin and Edge getters add the parent offsets and give screen values.
     */
    public final int getLeft() {
        return this.localX - this.getAnchorX();
    }

    public final int getRight() {
        return this.getLeft() + this.getWidth();
    }

    public final int getCenterX() {
        return this.getOriginX() + (this.getWidth() >> 1);
    }

    public final int getCenterY() {
        return this.getOriginY() + (this.getHeight() >> 1);
    }

    public final int getTop() {
        return this.localY - this.getAnchorY();
    }

    public final int getBottom() {
        return this.getTop() + this.getHeight();
    }

    public final void clearTransition() {
        if (this.transition != null) {
            this.transition.dispose();
            this.transition = null;
        }
    }

    public final Spinner createTransition(int style, boolean step) {
        this.transition = new Spinner(this, style, step);
        return this.transition;
    }

    /**
     * Detaches from the parent first so the parent's list no longer holds this node, then releases
     * the transition and disposes every child recursively. Afterwards colors and children are
     * null, so the node cannot be used again.
     */
    public void dispose() {
        this.effect = null;
        this.fade = null;
        this.colors = null;
        this.colorKeys = null;
        if (this.parent != null) {
            this.parent.removeChild(this);
        }
        this.parent = null;
        if (this.transition != null) {
            this.transition.dispose();
            this.transition = null;
        }
        this.clearChildren(true);
        this.children = null;
    }

    public final void setColorAt(int index, int color, int key) {
        // There is no range check, so index must be 0, 1 or 2 to fit the three-slot arrays.
        this.colors[index] = color;
        this.colorKeys[index] = key;
    }

    public void setParent(Node p) {
        this.parent = p;
    }

    /**
     * Stores the point in localX and localY; getScreenX then adds the parent offset once.
     */
    public final void setPosition(Point2 position) {
        int cx = 0;
        int cy = 0;
        if (this.parent != null) {
            cx = this.parent.getScreenX();
            cy = this.parent.getScreenY();
        }
        this.localX = (int)position.x;
        this.localY = (int)position.y;
    }

    public int updateTree() {
        // Fades advance before the children so that the alpha is current for the input check
        // below. The method returns 16777214 when no visible child reports anything.
        if (this.effect != null) {
            this.effect.update();
        }
        if (this.fade != null) {
            this.fade.update();
        }
        // Children are visited front to back; the first result other than 16777214 is kept.
        int result = 16777214;
        for (int i = this.children.size() - 1; i >= 0; --i) {
            if (this.children.get(i) == null) continue;
            Node child = (Node)this.children.get(i);
            if (!child.visible) continue;
            int marker = child.updateTree();
            // A 16777215 from one child can still be replaced by a later child's marker. Once
            // result holds any other value, the remaining children still update but no longer
            // change result or hitIndex.
            if (result == 16777215 || result == 16777214) {
                if (marker == 16777215) {
                    this.hitIndex = i;
                    result = marker;
                    continue;
                }
                if (marker != 16777214) {
                    this.hitIndex = i;
                    result = marker;
                    continue;
                }
            }
        }
        if (this.transition != null) {
            // The transition animates only after all children have updated.
            this.transition.animate();
        }
        // Any touch or key activity while this node's fade backdrop shows and no child has
        // reported turns GameConfig.inputConsumed on.
        if ((result == 16777214 || result == 16777215) && this.fade != null && this.fade.alpha != 0) {
            if (!GameConfig.inputConsumed && (GestureTracker.isSingleTouch() || GestureTracker.isTouchActive() || GestureTracker.isPinchActive())) {
                GameConfig.inputConsumed = true;
            }
            if (!GameConfig.inputConsumed && (KeyInput.isPressed(Integer.MAX_VALUE) || KeyInput.isHeld(Integer.MAX_VALUE) || KeyInput.isReleased(Integer.MAX_VALUE))) {
                GameConfig.inputConsumed = true;
            }
        }
        return result;
    }

    public final void addChild(Node child) {
        // Appending and then raising from the last index keeps the list sorted by zOrder before
        // the parent link is set.
        this.children.add(child);
        this.raiseChild(this.children.size() - 1);
        child.setParent(this);
    }

    protected final boolean intersects(int frameIndex, int inflate, int sx, int sy) {
        // Places the frame at this node's screen position, shifted back by the frame origin scaled
        // by sx and sy, widens the box by inflate, and tests it against the two-touch position.
        int ox = this.getScreenX() - GameUtils.stepFixed(TextureManager.getOriginX(frameIndex), sx);
        int oy = this.getScreenY() - GameUtils.stepFixed(TextureManager.getOriginY(frameIndex), sy);
        return GestureTracker.isTwoTouchInside(ox - inflate, oy - inflate, ox + GameUtils.stepFixed(TextureManager.getWidth(frameIndex) + inflate, sx), oy + GameUtils.stepFixed(TextureManager.getHeight(frameIndex), sy) + inflate);
    }

    public void setAnchoredPosition(int nx, int ny) {
        // Adds the anchor to local coordinates, so getLeft afterwards returns nx.
        this.localX = this.getAnchorX() + nx;
        this.localY = this.getAnchorY() + ny;
    }

    public void setVisible(boolean v) {
        this.visible = v;
    }

    public void update() {
        for (int i = 0; i < this.children.size(); ++i) {
            if (this.children.get(i) == null) continue;
            Node child = (Node)this.children.get(i);
            if (!child.visible) continue;
            child.update();
        }
        if (this.transition != null) {
            this.transition.register();
        }
    }

    public final void setSecondaryColor(int color, int key) {
        this.setColorAt(1, key, -1);
    }

    public final void insertChildFirst(Node child) {
        this.children.insert(0, child);
        this.raiseChild(this.children.size() - 1);
        child.setParent(this);
    }

    public final void setAbsolutePosition(int ax, int ay) {
        // Converts a screen point into local space; with the parent at screen (100, 50), ax 130
        // and ay 70 store localX 30 and localY 20.
        int cx = 0;
        int cy = 0;
        if (this.parent != null) {
            cx = this.parent.getScreenX();
            cy = this.parent.getScreenY();
        }
        this.localX = ax - cx;
        this.localY = ay - cy;
    }

    public final void removeChild(Node child) {
        if (child != null) {
            int index = this.children.indexOf(child);
            if (index != -1) {
                this.children.removeAt(index);
            }
            // The parent link is cleared even when the child was not in this list.
            child.parent = null;
        }
    }

    public void clearChildren(boolean dispose) {
        if (this.children != null) {
            // Each child is removed before it is disposed, which clears its parent link so its own
            // dispose does not search this list again. With dispose false, the children keep their
            // parent field. In both cases a new empty list replaces the old one.
            if (dispose) {
                while (this.children.size() > 0) {
                    Node node = (Node)this.children.get(this.children.size() - 1);
                    this.removeChild((Node)this.children.get(this.children.size() - 1));
                    node.dispose();
                }
            } else {
                this.children.clear();
            }
            this.children = null;
            this.children = new ObjectList();
        }
    }

    public final void setAbsolutePositionAnchored(int ax, int ay) {
        int cx = 0;
        int cy = 0;
        if (this.parent != null) {
            cx = this.parent.getScreenX();
            cy = this.parent.getScreenY();
        }
        // Like setAbsolutePosition, but adds the anchor, so getOriginX afterwards returns ax.
        this.localX = ax - cx + this.getAnchorX();
        this.localY = ay - cy + this.getAnchorY();
    }

    public final void setRawPosition(int nx, int ny) {
        this.localX = nx;
        this.localY = ny;
    }

    protected final boolean containsPoint(int frameIndex, int pad) {
        int sx = this.scaleX;
        int sy = this.scaleY;
        // A single-touch test against the frame box scaled only by this node's own scale, with no
        // extra margin.
        int ox = this.getScreenX() - GameUtils.stepFixed(TextureManager.getOriginX(frameIndex), sx);
        int oy = this.getScreenY() - GameUtils.stepFixed(TextureManager.getOriginY(frameIndex), sy);
        return GestureTracker.isTouchInside(ox, oy, ox + GameUtils.stepFixed(TextureManager.getWidth(frameIndex), sx), oy + GameUtils.stepFixed(TextureManager.getHeight(frameIndex), sy));
    }

    public void setX(int nx) {
        this.localX = nx;
    }

    protected final boolean hitTest(int frameIndex, int pad) {
        // Allows a fixed margin of 4 around the frame and tests it against the two-touch position.
        return this.intersects(frameIndex, 4, this.scaleX, this.scaleY);
    }

    public void setY(int ny) {
        this.localY = ny;
    }

    public final void setScale(int sx, int sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    /**
     * Only moves the node toward the front of the list; lowering zOrder re-sorts, raising it
     * leaves the node in place.
     */
    public final void setZOrder(int o) {
        this.zOrder = o;
        if (this.parent != null) {
            // Searches the parent's list for this node's current index before re-sorting from
            // there.
            this.parent.raiseChild(this.parent.children.indexOf(this));
        }
    }

    public int getAnchorX() {
        // Base nodes have no anchor; subclasses that override getAnchorX and getAnchorY shift the
        // Origin getters and the anchored setters.
        return 0;
    }

    public final int getColorAt(int index) {
        return this.colors[index];
    }

    public int getAnchorY() {
        return 0;
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public int getOriginX() {
        return this.getScreenX() - this.getAnchorX();
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public int getOriginY() {
        return this.getScreenY() - this.getAnchorY();
    }

    public final Node getChild(int index) {
        return (Node)this.children.get(index);
    }

    public int getRightEdge() {
        return this.getOriginX() + this.getWidth();
    }

    public final Spinner createTransitionOnce(int controlMode) {
        return this.createTransition(controlMode, false);
    }

    public int getBottomEdge() {
        return this.getOriginY() + this.getHeight();
    }

    protected boolean isInside() {
        // A single-touch test on the node's own width and height scaled by its own scale, placed
        // at its screen origin.
        int ox = this.getOriginX();
        int oy = this.getOriginY();
        return GestureTracker.isSingleTouchInside(ox, oy, ox + GameUtils.stepFixed(this.width, this.scaleX), oy + GameUtils.stepFixed(this.height, this.scaleY));
    }

    protected boolean containsScaled() {
        // Uses the same box as isInside, but tests it against the two-touch position.
        int ox = this.getOriginX();
        int oy = this.getOriginY();
        return GestureTracker.isTwoTouchInside(ox, oy, ox + this.getScaledWidth(), oy + this.getScaledHeight());
    }

    public final Node getParent() {
        return this.parent;
    }

    public final Node getRoot() {
        Node root;
        Node p = this.parent;
        // Walks up to the topmost ancestor; a node with no parent is its own root.
        while (p != null && p.parent != null) {
            p = p.parent;
        }
        if (p == null) {
            root = this;
        } else {
            root = p;
        }
        return root;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final Point2 getPosition() {
        int cx = 0;
        int cy = 0;
        if (this.parent != null) {
            cx = this.parent.getScreenX();
            cy = this.parent.getScreenY();
        }
        // Returns a new Point2 in screen space, with the same values as getScreenX and getScreenY.
        return new Point2(cx + this.localX, cy + this.localY);
    }
}
