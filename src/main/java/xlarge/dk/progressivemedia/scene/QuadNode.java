/*
 * Keeps screen rectangles in a quadtree so that camera culling can skip whole regions. Each node
 * holds a doubly linked list of ScreenRect entries. insert pushes a rect down to a child that
 * strictly contains it; otherwise it lists the rect on this node and, if the node is still a leaf,
 * splits it. update walks the tree with the last camera, cutting off branches outside the view and
 * skipping the test for branches fully inside. For each listed rect it updates the owning entity
 * and suspends or resumes that entity's skeleton.
 */
package xlarge.dk.progressivemedia.scene;

public final class QuadNode
{
    int x;
    int y;
    int width;
    int height;

    QuadNode parent;
    QuadNode[] children;

    /**
     * Head of this node's list: the most recently listed rect, whose next is null; following
     * previous leads to older entries.
     */
    ScreenRect items;
    boolean leaf;

    /**
     * Depth still allowed below this node; each child gets one less, and below zero subdivide does
     * nothing.
     */
    int maxDepth;
    /**
     * Result of the last camera test, or 1 when an ancestor was found fully inside.
     */
    int lastResult;
    int layer;
    /**
     * Box from (x, y, 0) to (x + width, y + height, layer), tested against the camera in update.
     */
    ClipBox bounds;

    public QuadNode(QuadNode quadNode, int offsetX, int offsetY, int width, int height, int depth, int layer,
                    boolean partition) {
        x = offsetX;
        y = offsetY;
        this.width = width;
        this.height = height;
        parent = quadNode;
        children = new QuadNode[4];
        items = null;
        leaf = true;
        maxDepth = depth;
        this.layer = layer;

        bounds = new ClipBox();
        bounds.vertices[0] = x;
        bounds.vertices[1] = y;
        bounds.vertices[2] = 0.0f;
        bounds.vertices[3] = (x + width);
        bounds.vertices[4] = (y + height);
        bounds.vertices[5] = layer;

        // Children are built with partition false, so they only split once insert lists a rect on
        // them.
        if (partition) {
            subdivide(depth);
        }

        lastResult = 0;
    }

    private void subdivide(int depth) {
        if (depth >= 0) {
            // Halves round down, so with width 101 each child is 50 wide and column x + 100 lies
            // in no child. For a node at (0, 0) sized 100 by 80, the children start at (0, 40),
            // (50, 40), (50, 0) and (0, 0), each 50 by 40.
            int halfWidth = width >> 1;
            int halfHeight = height >> 1;
            leaf = false;

            children[0] = new QuadNode(this, x, y + halfHeight, halfWidth, halfHeight, depth - 1, layer, false);
            children[1] = new QuadNode(this, x + halfWidth, y + halfHeight, halfWidth, halfHeight, depth - 1, layer, false);
            children[2] = new QuadNode(this, x + halfWidth, y, halfWidth, halfHeight, depth - 1, layer, false);
            children[3] = new QuadNode(this, x, y, halfWidth, halfHeight, depth - 1, layer, false);

            ScreenRect graph;
            // Listed items are handed to add, which unlinks a rect and moves it into a new child
            // when one contains it.
            for (graph = items; graph != null; graph = graph.previous) {
                add(graph);
            }
        }
    }

    private boolean overlaps(int x1, int y1, int x2, int y2) {
        // Only strict containment counts: a rect touching an edge is refused and stays with the
        // parent, e.g. one starting at x = 0 in a child at x = 0.
        if (x1 <= x || y1 <= y || x2 >= x + width || y2 >= y + height) {
            return false;
        }
        else {
            return true;
        }
    }

    private void updateItems() {
        // Requires items to be non-null, since the do-while reads the first entry before any
        // check.
        ScreenRect temp = items;
        boolean reset = false;
        Entity graph = null;
        do {
            reset = false;
            graph = temp.owner;
            GroupNode groupNode = graph.skeleton;

            // Hidden entities are still updated and their skeleton resumed, with no camera test.
            if (!graph.visible) {
                graph.update();
                if (groupNode.isSuspended() && !graph.looping) {
                    groupNode.resume();
                }
                temp = temp.previous;
                continue;
            }
            // Entities with a radius are tested as a sphere whose centre is raised by the radius
            // on z; the others test their skeleton's active bounding box.
            if (graph.useRadius) {
                // the bits above the low byte carry the new group, the low byte the visibility result
                int result = SceneManager.getLastCamera().classifyPoint(graph.getWorldX(), graph.getWorldY(),
                        graph.transform.getPositionZ() + graph.radius, graph.radius, graph.group);

                graph.group = result >> 8;
                result &= 0xff;
                if (result > 0) {
                    reset = true;
                }
            } else {
                BoundingBox box = groupNode.activeSet;

                if (SceneManager.getLastCamera().clipSegment(box, 63) > 0) {
                    reset = true;
                }
            }

            // Entities in view are updated and resumed, and those out of view are suspended;
            // looping entities are never suspended or resumed here.
            if (reset) {
                graph.update();
                if (groupNode.isSuspended() && !graph.looping) {
                    groupNode.resume();
                }
            } else if (!groupNode.isSuspended() && !graph.looping) {
                groupNode.suspend();
            }
            temp = temp.previous;
        } while (temp != null);
    }

    private boolean insertIntoChild(ScreenRect rect) {
        // Children are tried in order 0 to 3, and a leaf always returns false.
        boolean inserted = false;

        if (!leaf) {
            int startX = rect.x;
            int startY = rect.y;
            int endX = rect.x + rect.width;
            int endY = rect.y + rect.height;
            if (children[0].overlaps(startX, startY, endX, endY)) {
                children[0].insert(rect);
                inserted = true;
            } else if (children[1].overlaps(startX, startY, endX, endY)) {
                children[1].insert(rect);
                inserted = true;
            } else if (children[2].overlaps(startX, startY, endX, endY)) {
                children[2].insert(rect);
                inserted = true;
            } else if (children[3].overlaps(startX, startY, endX, endY)) {
                children[3].insert(rect);
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Resets every owner and unlinks each rect, then recurses; afterwards bounds and children are
     * null, so the node cannot be used again.
     */
    public final void clear() {
        if (items != null) {
            ScreenRect graph = items;
            if (items != null) {
                do {
                    ScreenRect temp = graph.previous;
                    graph.owner.reset();
                    graph.container = null;
                    graph.next = null;
                    graph.previous = null;
                    graph = temp;
                } while (graph != null);
            }
        }
        items = null;

        parent = null;
        bounds.vertices = null;
        bounds = null;
        if (!leaf) {
            for (int i = 0; i < 4; ++i) {
                children[i].clear();
            }
        }

        children = null;
    }

    /**
     * With b true the node is tested against the camera. A result of 0 stops here and skips all
     * children. A result of 1 means fully inside, so the children run with b false and skip the
     * test. A result of 2 keeps testing below, and any other result returns at once.
     */
    void update(boolean b, int clipMask) {
        int result;
        if (b) {
            result = SceneManager.getLastCamera().clipBox(bounds, clipMask);
            switch (result) {
                case 0: {
                    lastResult = result;
                    return;
                }
                case 1: {
                    b = false;
                }
                // falls through
                case 2: {
                    lastResult = result;
                    if (result > 0 && items != null) {
                        updateItems();
                    }
                    break;
                }
                default:
                    return;
            }
        } else {
            // An untested node is treated as fully inside.
            lastResult = 1;
            if (items != null) {
                updateItems();
            }
        }
        if (!leaf) {
            for (int i = 0; i < 4; ++i) {
                // Children receive this node's bounds.mask as their clip mask.
                children[i].update(b, bounds.mask);
            }
        }
    }

    /**
     * Returns true only when a child took the rect; otherwise insert lists it on this node.
     */
    boolean add(ScreenRect graph) {
        boolean success;
        remove(graph);
        if (insertIntoChild(graph)) {
            success = true;
        } else {
            insert(graph);
            success = false;
        }
        return success;
    }

    /**
     * A rect with a newer neighbour is unlinked through next. A rect whose next is null is
     * unlinked only if it is this node's head. Both links are cleared either way.
     */
    public final void remove(ScreenRect rect) {
        if (rect.next != null) {
            rect.next.previous = rect.previous;
            if (rect.previous != null) {
                rect.previous.next = rect.next;
            }
        } else if (items == rect) {
            items = rect.previous;
            if (items != null) {
                items.next = null;
            }
        }

        rect.next = null;
        rect.previous = null;
    }

    /**
     * Rects that no child contains are pushed at the head. A leaf then splits with maxDepth, and
     * recursion into the children lowers that depth by one per level.
     */
    public final void insert(ScreenRect rect) {
        if (!insertIntoChild(rect)) {
            remove(rect);
            rect.previous = items;
            if (items != null) {
                items.next = rect;
            }

            items = rect;
            rect.container = this;
            if (leaf) {
                subdivide(maxDepth);
            }
        }
    }

}
