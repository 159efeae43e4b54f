/*
 * Runs an A* search over the GameMap grid in slices, keeping its open and closed sets as doubly
 * linked Node lists and caching the finished route as a chain of Point objects. configure resets
 * all state, builds the flag mask and seeds the open list with the start node. findPath then
 * expands up to maxIterations nodes per call and returns null until the goal is reached or the
 * open list empties. Later calls return the cached path until configure or release frees it.
 */
package large.dk.progressivemedia.skeleton.pathfinding;

import large.dk.progressivemedia.skeleton.game.GameMap;

public final class PathFinder
{
    public static int instanceCount;
    public static int maxInstances;
    private int id;
    private int goalX;
    private int goalY;
    private int startX;
    private int startY;
    /**
     * Starts at 1 for the creator; PathCache adds one per shared acquire and releases the finder
     * when it falls to 0.
     */
    public int refCount;
    private long blockMask;
    private float heuristicWeight;
    private boolean finished;
    private Point pathHead;
    /**
     * Expansion budget for each findPath call; the constructor fixes it at 10.
     */
    private int maxIterations;
    private boolean invertBlock;
    private boolean manhattan;
    private Node openHead;
    private Node closedHead;
    private Node openTail;
    private Node closedTail;

    public PathFinder(final int id, final int maxIter) {
        this.id = id;
        this.goalX = 0;
        this.goalY = 0;
        this.startX = 0;
        this.startY = 0;
        this.refCount = 1;
        this.heuristicWeight = 1.0f;
        this.pathHead = null;
        this.maxIterations = 10;
        this.openHead = null;
        this.closedHead = null;
        this.openTail = null;
        this.closedTail = null;
        PathFinder.maxInstances = Math.max(++PathFinder.instanceCount, PathFinder.maxInstances);
    }

    /**
     * Returns hval plus the estimate to the goal: unweighted Manhattan distance, or Euclidean
     * distance times heuristicWeight. For a node at (0,0), goal (3,4) and hval 2, Manhattan gives
     * 9 and Euclidean with weight 1 gives 7.
     */
    private float heuristic(final Node node, final float hval) {
        if (this.manhattan) {
            return hval + Math.abs(node.x - this.goalX) + Math.abs(node.y - this.goalY);
        }
        return (float)(Math.sqrt((float)((this.goalX - node.x) * (this.goalX - node.x) + (this.goalY - node.y) * (this.goalY - node.y))) * this.heuristicWeight) + hval;
    }

    // Returns 1 when the cell is blocked, 0 when it can be entered.
    private short isBlocked(final int x, final int y) {
        // With invertBlock false, a cell for which hasOccupancyFlag reports the mask is enterable
        // and every other cell is blocked; invertBlock true swaps the two outcomes.
        return (short)(GameMap.hasOccupancyFlag(x, y, this.blockMask) ? (this.invertBlock ? 1 : 0) : (this.invertBlock ? 0 : 1));
    }

    /**
     * Removes node from the open or closed list, moving head or tail as needed, and always clears
     * node's own links so link can append it later.
     */
    private void unlink(final Node node, final boolean isOpen) {
        if (node.prev != null) {
            if (isOpen) {
                if (node == this.openTail) {
                    this.openTail = node.prev;
                }
            }
            else if (node == this.closedTail) {
                this.closedTail = node.prev;
            }
            node.prev.next = node.next;
            if (node.next != null) {
                node.next.prev = node.prev;
            }
        }
        else if (isOpen) {
            if (this.openHead == node) {
                this.openHead = node.next;
                if (this.openHead != null) {
                    this.openHead.prev = null;
                }
            }
            if (this.openTail == node) {
                this.openTail = this.openTail.prev;
            }
        }
        else if (this.closedHead == node) {
            this.closedHead = node.next;
            if (this.closedHead != null) {
                this.closedHead.prev = null;
            }
        }
        // The node's links are cleared last because the splicing above still reads node.next and
        // node.prev.
        final Node prev = node;
        final Node prev2 = null;
        final Node next = prev2;
        prev.next = next;
        node.prev = prev2;
    }

    /**
     * Appends node at the tail. Only prev is set here, so node.next must already be null, as
     * unlink leaves it.
     */
    private void link(final Node node, final boolean isOpen) {
        if (isOpen) {
            if (this.openTail != null) {
                this.openTail.next = node;
            }
            node.prev = this.openTail;
            this.openTail = node;
            if (this.openHead == null) {
                this.openHead = node;
            }
        }
        else {
            if (this.closedTail != null) {
                this.closedTail.next = node;
            }
            node.prev = this.closedTail;
            this.closedTail = node;
            if (this.closedHead == null) {
                this.closedHead = node;
            }
        }
    }

    /**
     * Node.release follows next through the whole chain, so releasing each head frees every node
     * in that list.
     */
    private void clearOpen() {
        if (this.openHead != null) {
            this.openHead.release();
            final Node openHead = null;
            this.openHead = openHead;
            this.openTail = openHead;
        }
        if (this.closedHead != null) {
            this.closedHead.release();
            final Node closedHead = null;
            this.closedHead = closedHead;
            this.closedTail = closedHead;
        }
    }

    /**
     * The cached path is walked from pathHead through prev, which runs from start to goal,
     * lowering the Point count for each point before unlinking it.
     */
    private void clearPath() {
        if (this.pathHead != null) {
            while (this.pathHead != null) {
                final Point prev = this.pathHead.prev;
                final Point pathHead = this.pathHead;
                Point.releaseCount();
                this.pathHead.prev = null;
                this.pathHead.next = null;
                this.pathHead = prev;
            }
            this.pathHead = null;
        }
    }

    public final void release() {
        this.clearOpen();
        this.clearPath();
        --PathFinder.instanceCount;
    }

    /**
     * Clears earlier search state first, so a finder can be reused. If the target cell is blocked
     * no start node is seeded, and the first findPath returns just the start point.
     */
    public final void configure(final int sx, final int sy, final int tx, final int ty, final float weight, final int[] blockIds, final boolean inverted, final boolean useManhattan) {
        this.clearOpen();
        this.clearPath();
        this.blockMask = 0L;
        // Reads ids until the first -1 or the end of the array; id k sets bit k-1, so ids 1 and 3
        // give mask 5.
        for (int i = 0; i < blockIds.length && blockIds[i] != -1; ++i) {
            this.blockMask |= 1 << blockIds[i] - 1;
        }
        this.invertBlock = inverted;
        this.manhattan = useManhattan;
        this.finished = false;
        this.goalX = tx;
        this.goalY = ty;
        this.startX = sx;
        this.startY = sy;
        this.heuristicWeight = weight;
        if (this.isBlocked(tx, ty) == 0) {
            final Node node = new Node(this.startX, this.startY);
            node.gCost = 0.0f;
            node.fCost = this.heuristic(node, node.gCost);
            this.link(node, true);
        }
    }

    public final boolean matches(final int sx, final int sy, final int tx, final int ty) {
        return this.startX == sx && this.startY == sy && this.goalX == tx && this.goalY == ty;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * A finished search returns its cached path at once, so repeated polling costs nothing.
     */
    public final Point findPath() {
        if (this.pathHead != null) {
            return this.pathHead;
        }
        int n = 0;
        // Each pass takes the lowest-f node from the open head, moves it to the closed list and
        // expands it; n caps the passes for this call.
        while (this.openHead != null && n < this.maxIterations) {
            final Node openHead = this.openHead;
            this.unlink(openHead, true);
            this.link(openHead, false);
            if (openHead.x == this.goalX && openHead.y == this.goalY) {
                // Builds the route by following parents from the goal: each parent's point is set
                // as next of the current head and linked back through prev, and pathHead moves
                // onto it. For goal G with parent P and start S, the returned head is S, S.prev is
                // P and P.prev is G.
                this.pathHead = new Point(openHead.x, openHead.y);
                for (Node node = openHead; node.parent != null; node = node.parent) {
                    this.pathHead.next = new Point(node.parent.x, node.parent.y);
                    (this.pathHead.next = this.pathHead.next).prev = this.pathHead;
                    this.pathHead = this.pathHead.next;
                }
                openHead.release();
                openHead.parent = null;
                return this.pathHead;
            }
            final int x = openHead.x;
            final int y = openHead.y;
            for (int i = -1; i <= 1; ++i) {
                for (int j = -1; j <= 1; ++j) {
                    final int tx = x + j;
                    final int ty = y + i;
                    // Visits the eight surrounding cells; in Manhattan mode the four diagonal ones
                    // are skipped, leaving four.
                    if ((tx != openHead.x || ty != openHead.y) && (!this.manhattan || ((tx != openHead.x - 1 || ty != openHead.y - 1) && (tx != openHead.x + 1 || ty != openHead.y - 1) && (tx != openHead.x - 1 || ty != openHead.y + 1) && (tx != openHead.x + 1 || ty != openHead.y + 1)))) {
                        // Cells off the map or blocked never become nodes.
                        if (tx >= 0 && tx < GameMap.mapWidth && ty >= 0 && ty < GameMap.mapHeight && this.isBlocked(tx, ty) == 0) {
                            final Node neighbour = new Node(tx, ty);
                            final int dx = openHead.x - neighbour.x;
                            final int dy = openHead.y - neighbour.y;
                            if (!this.manhattan) {
                                // a diagonal step may not cut past a blocked corner
                                if (dx != 0 && dy != 0) {
                                    // neighbour.x + dx equals the current x, so these are the two
                                    // orthogonal cells beside both ends of the step.
                                    if (this.isBlocked(neighbour.x + dx, neighbour.y) != 0 || this.isBlocked(neighbour.x, neighbour.y + dy) != 0) {
                                        neighbour.release();
                                        continue;
                                    }
                                }
                                // g is the parent's cost plus the length of the step.
                                neighbour.gCost = openHead.gCost + (float)Math.sqrt((float)(dx * dx + dy * dy));
                            }
                            else {
                                // In Manhattan mode every step costs 1.
                                neighbour.gCost = openHead.gCost + 1.0f;
                            }
                            // look for the cell in the open list, then in the closed list
                            Node toOpen = null;
                            // seen marks that the cell already has a node; when the new cost is
                            // not lower, toOpen stays null and the fresh neighbour is released
                            // below.
                            boolean seen = false;
                            Node listNode = this.openHead;
                            while (listNode != null) {
                                if (listNode.x == neighbour.x && listNode.y == neighbour.y) {
                                    seen = true;
                                    // A cheaper route reuses the existing node, which gets the new
                                    // cost and parent, and the fresh node is discarded.
                                    if (neighbour.gCost < listNode.gCost) {
                                        this.unlink(listNode, true);
                                        listNode.gCost = neighbour.gCost;
                                        neighbour.release();
                                        toOpen = listNode;
                                    }
                                    break;
                                }
                                listNode = listNode.next;
                            }
                            if (!seen) {
                                listNode = this.closedHead;
                                while (listNode != null) {
                                    if (listNode.x == neighbour.x && listNode.y == neighbour.y) {
                                        seen = true;
                                        // A closed node reached more cheaply is reopened so that
                                        // its own neighbours can be improved as well.
                                        if (neighbour.gCost < listNode.gCost) {
                                            this.unlink(listNode, false);
                                            listNode.gCost = neighbour.gCost;
                                            neighbour.release();
                                            toOpen = listNode;
                                        }
                                        break;
                                    }
                                    listNode = listNode.next;
                                }
                                if (!seen) {
                                    toOpen = neighbour;
                                }
                            }
                            if (toOpen != null) {
                                toOpen.fCost = this.heuristic(toOpen, toOpen.gCost);
                                // Parent links are what the goal branch follows to rebuild the
                                // route.
                                toOpen.parent = openHead;
                                // keep the open list sorted by fCost
                                listNode = this.openHead;
                                while (listNode != null) {
                                    // Inserts before the first node with a strictly higher f, so a
                                    // node ties behind equal ones: with open f values 3, 5, 5, 7 a
                                    // new f of 5 goes between the second 5 and the 7.
                                    if (listNode.fCost > toOpen.fCost) {
                                        if (listNode.prev == null) {
                                            this.openHead = toOpen;
                                        }
                                        else {
                                            listNode.prev.next = toOpen;
                                        }
                                        toOpen.prev = listNode.prev;
                                        toOpen.next = listNode;
                                        listNode.prev = toOpen;
                                        break;
                                    }
                                    listNode = listNode.next;
                                }
                                // No higher f was found, so the node goes at the tail, which also
                                // covers an empty open list.
                                if (listNode == null) {
                                    this.link(toOpen, true);
                                }
                            }
                            else {
                                neighbour.release();
                            }
                        }
                    }
                }
            }
            ++n;
        }
        // An empty open list means the goal cannot be reached; the result is a one-point path at
        // the start, cached like a real route.
        if (this.openHead == null) {
            return this.pathHead = new Point(this.startX, this.startY);
        }
        // null tells the caller the budget ran out and the search continues on the next call.
        return null;
    }
}
