/*
 * A spatial quad tree used to cull scene entities. Each node covers a rectangle and keeps a doubly
 * linked list of entries that fit no child. A leaf splits into four quadrants when it gets its
 * first entry, as long as depthLimit allows. update clips node boxes against the frustum snapshot,
 * skips the test below nodes that are fully inside, and updates the owners of entries it reaches,
 * locking or unlocking their groups.
 */
package large.dk.progressivemedia.scene;

public final class QuadTree {
    int originX;
    int originY;
    int sizeX;
    int sizeY;
    QuadTree parent;
    QuadTree[] children;
    QuadEntry head;
    boolean leaf;
    int depthLimit;
    int tag;
    BoundingBox bounds;
    int state;

    /**
     * values holds left, top, 0, right, bottom and tag. When subdivide is true, four children are
     * created at once.
     */
    public QuadTree(QuadTree parent, int originX, int originY, int sizeX, int sizeY, int depthLimit, int tag, boolean subdivide) {
        this.originX = originX;
        this.originY = originY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.parent = parent;
        this.children = new QuadTree[4];
        this.head = null;
        this.leaf = true;
        this.depthLimit = depthLimit;
        this.tag = tag;
        this.bounds = new BoundingBox();
        BoundingBox box = this.bounds;
        float left = originX;
        float top = originY;
        float right = originX + sizeX;
        float bottom = originY + sizeY;

        box.values[0] = left;
        box.values[1] = top;
        box.values[2] = 0.0F;
        box.values[3] = right;
        box.values[4] = bottom;
        box.values[5] = tag;
        if (subdivide) {
            subdivide(depthLimit);
        }
        this.state = 0;
    }

    /**
     * Splits only while depthLimit is non-negative, and each child gets depthLimit - 1, so a root
     * limit of 2 allows three levels below the root. The shift halves the sizes: 100x60 gives four
     * 50x30 quadrants, and an odd size loses its last unit. Existing entries are then offered to
     * the children.
     */
    private void subdivide(int depthLimit) {
        if (depthLimit >= 0) {
            int halfWidth = this.sizeX >> 1;
            int halfHeight = this.sizeY >> 1;

            this.leaf = false;
            this.children[0] = new QuadTree(this, this.originX, this.originY + halfHeight, halfWidth, halfHeight, depthLimit - 1, this.tag, false);
            this.children[1] = new QuadTree(this, this.originX + halfWidth, this.originY + halfHeight, halfWidth, halfHeight, depthLimit - 1, this.tag, false);
            this.children[2] = new QuadTree(this, this.originX + halfWidth, this.originY, halfWidth, halfHeight, depthLimit - 1, this.tag, false);
            this.children[3] = new QuadTree(this, this.originX, this.originY, halfWidth, halfHeight, depthLimit - 1, this.tag, false);

            QuadEntry entry;

            for (entry = this.head; entry != null; entry = entry.next) {
                insert(entry);
            }
        }
    }

    /**
     * The comparisons are strict, so an entry touching a quadrant's edge stays in the parent. A
     * quadrant spanning 0 to 50 rejects an entry with left 0 or right 50.
     */
    private boolean contains(int left, int top, int right, int bottom) {
        return left > this.originX && top > this.originY && right < this.originX + this.sizeX && bottom < this.originY + this.sizeY;
    }

    /**
     * Needs a non-empty list, so callers check head first. Inactive entities are updated without
     * any test. Deferred entities are never locked or unlocked here.
     */
    private void updateEntries() {
        QuadEntry entry = this.head;

        do {
            SceneEntity entity = entry.owner;
            GroupNode group = entity.node;

            if (!entity.active) {
                entity.update();
                if (group.isLocked() && !entity.deferred) {
                    group.unlockNode();
                }
            } else if (entity.sized) {
                // Sized entities use the snapshot's plane test with the head position, the radius
                // and the current lod. Other entities clip their group's box with mask 63.
                int result = SceneManager.getSnapshot().planeSideTest(entity.getX(), entity.getY(), entity.head.getZ() + entity.radius, entity.radius, entity.lod);

                // upper bits carry the new lod, the low byte the visibility result
                entity.lod = result >> 8;
                if ((result & 255) > 0) {
                    entity.update();
                    if (group.isLocked() && !entity.deferred) {
                        group.unlockNode();
                    }
                } else if (!group.isLocked() && !entity.deferred) {
                    group.lockNode();
                }
            } else {
                BoxTransformer box = group.boxTransformer;

                if (SceneManager.getSnapshot().clipAgainstFrustum(box, 63) > 0) {
                    entity.update();
                    if (group.isLocked() && !entity.deferred) {
                        group.unlockNode();
                    }
                } else if (!group.isLocked() && !entity.deferred) {
                    group.lockNode();
                }
            }
            entry = entry.next;
        } while (entry != null);
    }

    /**
     * Tries quadrants 0 to 3 in order and gives the entry to the first one that strictly contains
     * it. A leaf has no children, so it always returns false.
     */
    private boolean insertIntoChild(QuadEntry entry) {
        boolean flag = false;

        if (!this.leaf) {
            int left = entry.left;
            int top = entry.top;
            int right = entry.left + entry.width;
            int bottom = entry.top + entry.height;

            if (this.children[0].contains(left, top, right, bottom)) {
                this.children[0].add(entry);
                flag = true;
            } else if (this.children[1].contains(left, top, right, bottom)) {
                this.children[1].add(entry);
                flag = true;
            } else if (this.children[2].contains(left, top, right, bottom)) {
                this.children[2].add(entry);
                flag = true;
            } else if (this.children[3].contains(left, top, right, bottom)) {
                this.children[3].add(entry);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Tears the tree down recursively. Each entry's owner is cleared and the entry's links are
     * dropped, then the box and the child array are released, so the tree cannot be used
     * afterwards.
     */
    public final void clear() {
        if (this.head != null) {
            QuadEntry entry = this.head;

            if (this.head != null) {
				do {
					QuadEntry temp = entry.next;

					entry.owner.clear();
					entry.tree = null;
					entry.prev = null;
					entry.next = null;
					entry = temp;
				} while (entry != null);
			}
        }
        this.head = null;
        this.parent = null;
        this.bounds.values = null;
        this.bounds = null;
        if (!this.leaf) {
            for (int i = 0; i < 4; i++) {
                this.children[i].clear();
            }
        }
        this.children = null;
    }

    /**
     * When processChildren is true, the box is clipped with mask. Result 0 stops here. Result 1
     * updates the entries and lets the children skip clipping. Result 2 updates the entries and
     * keeps clipping below. Any other result returns with state unchanged.
     */
    void update(boolean processChildren, int mask) {
        boolean flag = true;

        if (processChildren) {
            int state = SceneManager.getSnapshot().clipAgainstFrustum(this.bounds, mask);

            switch (state) {
			case 0:
				this.state = 0;
				return;
			case 1:
				// fully inside: children need no further test
				flag = false;
				break;
			case 2:
				break;
			default:
				return;
            }
            this.state = state;
            if (state > 0) {
                if (this.head != null) {
                    updateEntries();
                }
                processChildren = flag;
            } else {
                processChildren = flag;
            }
        } else {
            // Reached when an ancestor was fully inside. The node is marked state 1 and its
            // entries are updated without a test.
            this.state = 1;
            if (this.head != null) {
                updateEntries();
            }
        }
        if (!this.leaf) {
            for (int i = 0; i < 4; i++) {
                this.children[i].update(processChildren, this.bounds.mask);
            }
        }
    }

    /**
     * Returns true only when a child took the entry. False means the entry now sits in this node's
     * list, which is what makes updateBounds move it up.
     */
    boolean insert(QuadEntry entry) {
        boolean inChild = false;

        remove(entry);
        if (insertIntoChild(entry)) {
        	inChild = true;
        } else {
            add(entry);
        }
        return inChild;
    }

    /**
     * Unlinks the entry from its neighbours and moves head along when the entry was first in the
     * list. entry.tree is left unchanged.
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
     * When no child contains the entry, it goes to the front of this node's list and records this
     * node as its tree. A leaf subdivides on its first entry, and only then, because subdividing
     * clears leaf.
     */
    public final void add(QuadEntry entry) {
        if (!insertIntoChild(entry)) {
            remove(entry);
            entry.next = this.head;
            if (this.head != null) {
                this.head.prev = entry;
            }
            this.head = entry;
            entry.tree = this;
            if (this.leaf) {
                subdivide(this.depthLimit);
            }
        }
    }
}
