/*
 * Tree of integer rectangles used to cull actors. Each node keeps a doubly linked list of entries
 * that fit it but fit no child, and four child quadrants. insert pushes an entry as deep as a
 * child strictly contains it, and splits a leaf when it gets an entry. Each pass, updateState
 * tests node boxes against the last camera, and refreshVisibility updates, shows or hides the
 * owning actors. clear disposes them all.
 */
package normal.dk.progressivemedia.scene;

public final class QuadTree {
    int originX;
    int originY;
    int spanX;
    int spanY;
    QuadTree parent;
    QuadTree[] children;
    QuadEntry head;
    boolean leaf;
    int maxDepth;
    int leafCapacity;
    BoundingBox bounds;
    int state;

    /**
     * bounds gets the min corner in coords 0 and 1 and the max corner in coords 3 and 4 for the
     * camera test.
     */
    public QuadTree(QuadTree parent, int x, int y, int width, int height, int maxDepth, int leafCapacity, boolean subdivide) {
        this.originX = x;
        this.originY = y;
        this.spanX = width;
        this.spanY = height;
        this.parent = parent;
        this.children = new QuadTree[4];
        this.head = null;
        this.leaf = true;
        this.maxDepth = maxDepth;
        this.leafCapacity = leafCapacity;
        this.bounds = new BoundingBox();
        BoundingBox box = this.bounds;
        float minX = (float) x;
        float minY = (float) y;
        float maxX = (float) (x + width);
        float maxY = (float) (y + height);
        box.coords[0] = minX;
        box.coords[1] = minY;
        box.coords[2] = 0.0f;
        box.coords[3] = maxX;
        box.coords[4] = maxY;
        box.coords[5] = leafCapacity;
        if (subdivide) {
            subdivide(maxDepth);
        }
        this.state = 0;
    }

    /**
     * Splits only while depth is zero or more, and children get depth - 1, so a node built with -1
     * never splits. A 100 by 80 node at (0, 0) gives child 0 at (0, 40), child 1 at (50, 40),
     * child 2 at (50, 0) and child 3 at (0, 0). Entries already held are offered to the new
     * children.
     */
    private void subdivide(int depth) {
        if (depth >= 0) {
            int halfW = this.spanX >> 1;
            int halfH = this.spanY >> 1;
            this.leaf = false;
            this.children[0] = new QuadTree(this, this.originX, this.originY + halfH, halfW, halfH, depth - 1, this.leafCapacity, false);
            this.children[1] = new QuadTree(this, this.originX + halfW, this.originY + halfH, halfW, halfH, depth - 1, this.leafCapacity, false);
            this.children[2] = new QuadTree(this, this.originX + halfW, this.originY, halfW, halfH, depth - 1, this.leafCapacity, false);
            this.children[3] = new QuadTree(this, this.originX, this.originY, halfW, halfH, depth - 1, this.leafCapacity, false);
            for (QuadEntry entry = this.head; entry != null; entry = entry.next) {
                reinsert(entry);
            }
        }
    }

    /**
     * Containment is strict on all sides: with origin 0 and span 50, a box from 0 to 10 is
     * rejected while a box from 1 to 10 fits, so a box touching an edge stays in the parent.
     */
    private boolean contains(int left, int top, int right, int bottom) {
        return left > this.originX && top > this.originY && right < this.originX + this.spanX && bottom < this.originY + this.spanY;
    }

    /**
     * Needs a non-empty list, because the do loop reads head first; both callers check this.
     * Inactive actors are always updated. Scaled actors get a point test with scale as the radius,
     * and the rest get a box test of body.state. Only non-fixed actors are shown or hidden.
     */
    private void refreshVisibility() {
        QuadEntry entry = this.head;
        do {
            BaseActor actor = entry.owner;
            GroupContainer body = actor.body;
            if (!actor.active) {
                actor.update();
                if (body.isHidden() && !actor.fixed) {
                    body.show();
                }
            } else if (actor.scaled) {
                int result = SceneManager.getLastCamera().classifyPoint(actor.getMeshX(), actor.getMeshY(), actor.mesh.getZ() + actor.scale, actor.scale, actor.priority);
                // the bits above the low byte are kept for the next test
                actor.priority = result >> 8;
                if ((result & 255) > 0) {
                    actor.update();
                    if (body.isHidden() && !actor.fixed) {
                        body.show();
                    }
                } else if (!body.isHidden() && !actor.fixed) {
                    body.hide();
                }
            } else {
                BoundingBoxBuilder state = body.state;
                if (SceneManager.getLastCamera().clipFrustum(state, 63) > 0) {
                    actor.update();
                    if (body.isHidden() && !actor.fixed) {
                        body.show();
                    }
                } else if (!body.isHidden() && !actor.fixed) {
                    body.hide();
                }
            }
            entry = entry.next;
        } while (entry != null);
    }

    /**
     * Children are tried in order 0 to 3, and the first one that contains the box takes it; a leaf
     * returns false.
     */
    private boolean insertIntoChild(QuadEntry entry) {
        boolean inserted = false;
        if (!this.leaf) {
            int left = entry.left;
            int top = entry.top;
            int right = entry.left + entry.width;
            int bottom = entry.top + entry.height;
            if (this.children[0].contains(left, top, right, bottom)) {
                this.children[0].insert(entry);
            } else if (this.children[1].contains(left, top, right, bottom)) {
                this.children[1].insert(entry);
            } else if (this.children[2].contains(left, top, right, bottom)) {
                this.children[2].insert(entry);
            } else if (!this.children[3].contains(left, top, right, bottom)) {
                return inserted;
            } else {
                this.children[3].insert(entry);
            }
            inserted = true;
        }
        return inserted;
    }

    /**
     * Disposes every owner in this node's list and recurses into split children; the node cannot
     * be used afterwards.
     */
    public final void clear() {
        if (this.head != null) {
            QuadEntry entry = this.head;
            if (this.head != null) {
                while (true) {
                    QuadEntry next = entry.next;
                    entry.owner.dispose();
                    entry.quad = null;
                    entry.prev = null;
                    entry.next = null;
                    if (next == null) {
                        break;
                    }
                    entry = next;
                }
            }
        }
        this.head = null;
        this.parent = null;
        this.bounds.coords = null;
        this.bounds = null;
        if (!this.leaf) {
            for (int i = 0; i < 4; i++) {
                this.children[i].clear();
            }
        }
        this.children = null;
    }

    /**
     * When visible, the node box is tested. A result of 0 stores state 0 and skips the children.
     * Results 1 and 2 store the result and refresh the entries. Any other result returns without
     * touching state. When not visible, as passed down after a 1, state becomes 1 and the entries
     * refresh without a test.
     */
    void updateState(boolean visible, int mask) {
        boolean flag = true;
        int i = 0;
        if (visible) {
            int result = SceneManager.getLastCamera().clipFrustumState(this.bounds, mask);
            // 1 means the children need no further test
            switch (result) {
                case 0:
                    this.state = 0;
                    return;
                case 1:
                    flag = false;
                    break;
                case 2:
                    break;
                default:
                    return;
            }
            this.state = result;
            if (result > 0 && this.head != null) {
                refreshVisibility();
            }
            visible = flag;
        } else {
            this.state = 1;
            if (this.head != null) {
                refreshVisibility();
            }
        }
        if (!this.leaf) {
            for (; i < 4; i++) {
                this.children[i].updateState(visible, this.bounds.visibleMask);
            }
        }
    }

    /**
     * Returns true when a child took the entry, and false when it went back to the head of this
     * node.
     */
    boolean reinsert(QuadEntry entry) {
        boolean inserted;
        remove(entry);
        if (insertIntoChild(entry)) {
            inserted = true;
        } else {
            insert(entry);
            inserted = false;
        }
        return inserted;
    }

    /**
     * Unlinks through prev when there is one, otherwise from this node's head; entry.quad is left
     * unchanged.
     */
    public final void remove(QuadEntry entry) {
        if (entry.prev != null) {
            entry.prev.next = entry.next;
            if (entry.next != null) {
                entry.next.prev = entry.prev;
            }
        } else if (this.head == entry) {
            this.head = entry.next;
            if (this.head != null) {
                this.head.prev = null;
            }
        }
        entry.prev = null;
        entry.next = null;
    }

    /**
     * When no child holds the entry, it is pushed at this node's head and entry.quad points here.
     * A leaf then splits using its own maxDepth, which can pass the entry down.
     */
    public final void insert(QuadEntry entry) {
        if (!insertIntoChild(entry)) {
            remove(entry);
            entry.next = this.head;
            if (this.head != null) {
                this.head.prev = entry;
            }
            this.head = entry;
            entry.quad = this;
            if (this.leaf) {
                subdivide(this.maxDepth);
            }
        }
    }
}
