/*
 * Runs an incremental A* search over the GameMap tile grid between two points, spending at most
 * maxIterations expansions per findPath call, so a long search spreads over several calls.
 * configure resets the finder, builds the tile mask and seeds the open list. findPath then moves
 * the lowest-cost node from the fCost-sorted open list to the pending list and expands its
 * neighbours. On reaching the goal it builds a Waypoint chain that stays cached until the next
 * configure or release. Both node lists are doubly linked through PathNode.prev and next, kept
 * consistent by linkNode and unlinkNode.
 */
package normal.dk.progressivemedia.skeleton.pathfinding;

import normal.dk.progressivemedia.skeleton.gamemap.GameMap;

public final class PathFinder {
    /**
     * Count of finders constructed but not yet released, and the highest value it has reached;
     * only the constructor and release change them.
     */
    public static int instanceCount = 0;
    public static int peakInstances = 0;

    private int pathId;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * One bit per tile id from configure's slotTiles, where id n sets bit n-1; isWalkable tests
     * tiles against it.
     */
    private long blockedMask;
    /**
     * Chooses which side of the mask test may be entered; see isWalkable.
     */
    private boolean passable;
    private boolean useManhattan;
    private float costMultiplier;
    private int maxIterations;
    /**
     * Number of PathRegistry requests sharing this finder; it starts at 1, and the registry
     * releases the finder when it falls to 0.
     */
    public int refCount;

    private boolean searching;
    /**
     * Open list, kept in ascending fCost order so its head is the next node to expand.
     */
    private PathNode openHead;
    private PathNode openTail;
    /**
     * Nodes already expanded; a node can be taken back out of this list when a cheaper route to
     * its tile turns up.
     */
    private PathNode pendingHead;
    private PathNode pendingTail;

    /**
     * Cached result; once set, findPath returns it without searching.
     */
    private Waypoint pathHead;

    public PathFinder(int pathId, int maxIterations) {
        this.pathId = pathId;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        refCount = 1;
        costMultiplier = 1.0F;
        pathHead = null;
        // the passed limit is ignored; each call expands at most 10 nodes
        this.maxIterations = 10;
        openHead = null;
        pendingHead = null;
        openTail = null;
        pendingTail = null;
        ++instanceCount;
        peakInstances = Math.max(instanceCount, peakInstances);
    }

    /**
     * Heuristic measured from the node to the stored start, which is the goal because the search
     * is seeded at the stored end. Manhattan mode adds |dx|+|dy| unscaled; otherwise the
     * straight-line distance is multiplied by costMultiplier, so a multiplier of 0 leaves only g.
     * Example: node (1,1), start (4,5), g 2 gives 3+4+2 = 9 in Manhattan mode, and 5+2 = 7 with
     * multiplier 1.
     */
    private float estimateCost(PathNode node, float g) {
        return useManhattan
                ? (float) Math.abs(node.x - startX) + g + (float) Math.abs(node.y - startY)
                : (float) (Math.sqrt((float) ((startX - node.x) * (startX - node.x) + (startY - node.y) * (startY - node.y))) * costMultiplier) + g;
    }

    // returns 0 when the tile may be entered
    private short isWalkable(int x, int y) {
        // A tile is enterable when GameMap.hasFlag agrees with passable: with passable false only
        // tiles where hasFlag is false can be entered, with passable true only tiles where it is
        // true.
        short walkable = 1;
        if (GameMap.hasFlag(x, y, blockedMask)) {
            if (!passable) {
                walkable = 0;
            }
        } else if (passable) {
            walkable = 0;
        }
        return walkable;
    }

    /**
     * Removes node from the open list (isOpen) or the pending list, repairing its neighbours and
     * the head/tail pointers, then clears the node's own links so linkNode can reuse it.
     */
    private void unlinkNode(PathNode node, boolean isOpen) {
        if (node.prev != null) {
            if (isOpen) {
                if (node == openTail) {
                    openTail = node.prev;
                }
            } else if (node == pendingTail) {
                pendingTail = node.prev;
            }
            node.prev.next = node.next;
            if (node.next != null) {
                node.next.prev = node.prev;
            }
        } else if (isOpen) {
            if (openHead == node) {
                openHead = node.next;
                if (openHead != null) {
                    openHead.prev = null;
                }
            }
            if (openTail == node) {
                openTail = openTail.prev;
            }
        } else if (pendingHead == node) {
            pendingHead = node.next;
            if (pendingHead != null) {
                pendingHead.prev = null;
            }
        }
        node.prev = null;
        node.next = null;
    }

    /**
     * Appends node at the tail of the chosen list. It does not reset node.next, so the node must
     * be freshly constructed or just unlinked, as each caller here ensures.
     */
    private void linkNode(PathNode node, boolean isOpen) {
        if (isOpen) {
            if (openTail != null) {
                openTail.next = node;
            }
            node.prev = openTail;
            openTail = node;
            if (openHead == null) {
                openHead = node;
            }
        } else {
            if (pendingTail != null) {
                pendingTail.next = node;
            }
            node.prev = pendingTail;
            pendingTail = node;
            if (pendingHead == null) {
                pendingHead = node;
            }
        }
    }

    /**
     * Releasing a head node cascades along its next chain (see PathNode.release), so one call
     * frees a whole list.
     */
    private void clearLists() {
        if (openHead != null) {
            openHead.release();
            openHead = null;
            openTail = null;
        }
        if (pendingHead != null) {
            pendingHead.release();
            pendingHead = null;
            pendingTail = null;
        }
    }

    /**
     * Walks the chain through previous, starting from pathHead, which is the last waypoint built.
     * It decrements Waypoint's live count once per waypoint and cuts both links.
     */
    private void clearPath() {
        if (pathHead != null) {
            while (pathHead != null) {
                Waypoint prev = pathHead.previous;
                Waypoint.decrementCount();
                pathHead.previous = null;
                pathHead.next = null;
                pathHead = prev;
            }
            pathHead = null;
        }
    }

    /**
     * Frees all nodes and waypoints; PathRegistry calls this when refCount reaches 0.
     */
    public final void release() {
        clearLists();
        clearPath();
        --instanceCount;
    }

    /**
     * The first pair is stored as the end point and the second pair as the start point, as the
     * parameter names say (PathRegistry passes its request's start first). The search seeds from
     * the end point only if the tile at the stored start is walkable; otherwise the open list
     * stays empty and the first findPath returns a single waypoint.
     */
    public final void configure(int endX, int endY, int startX, int startY, float costMultiplier, int[] slotTiles, boolean passable, boolean useManhattan) {
        clearLists();
        clearPath();
        blockedMask = 0L;
        // Reads tile ids until the first -1 or the end of the array; for example {3, 5, -1} gives
        // mask 0b10100.
        for (int i = 0; i < slotTiles.length && slotTiles[i] != -1; ++i) {
            blockedMask |= 1 << slotTiles[i] - 1;
        }
        this.passable = passable;
        this.useManhattan = useManhattan;
        searching = false;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.costMultiplier = costMultiplier;
        if (isWalkable(startX, startY) == 0) {
            PathNode start = new PathNode(this.endX, this.endY);
            start.gCost = 0.0F;
            start.fCost = estimateCost(start, start.gCost);
            linkNode(start, true);
        }
    }

    /**
     * Compares crosswise because configure stores a request's start pair in endX/endY. A finder
     * configured from request (2,3)->(7,8) holds end (2,3) and start (7,8), and
     * matchesRequest(2,3,7,8) returns true.
     */
    public final boolean matchesRequest(int startX, int startY, int endX, int endY) {
        return this.endX == startX && this.endY == startY && this.startX == endX && this.startY == endY;
    }

    public final int getPathId() {
        return pathId;
    }

    /**
     * Returns the cached chain if it is already built. Otherwise it expands up to maxIterations
     * nodes and returns null while the open list still holds nodes, so callers poll again and the
     * search resumes from the saved lists. If the open list empties without reaching the goal, it
     * returns a single waypoint at the stored end, the seed tile.
     */
    public final Waypoint findPath() {
        if (pathHead != null) {
            return pathHead;
        }
        for (int iter = 0; openHead != null && iter < maxIterations; ++iter) {
            PathNode current = openHead;
            // Moving the node to the pending list marks it expanded before its neighbours are
            // examined.
            unlinkNode(current, true);
            linkNode(current, false);
            if (current.x == startX && current.y == startY) {
                // The chain is built from the goal back through parent links, appending each step
                // as next and advancing pathHead. The returned waypoint is therefore the seed tile
                // with next null, and following previous leads to the goal. Example: goal (4,5)
                // reached via (3,5) from seed (2,5) yields (2,5) -> previous (3,5) -> previous
                // (4,5).
                pathHead = new Waypoint(current.x, current.y);
                for (PathNode node = current; node.parent != null; node = node.parent) {
                    pathHead.next = new Waypoint(node.parent.x, node.parent.y);
                    pathHead.next.previous = pathHead;
                    pathHead = pathHead.next;
                }
                // The waypoints copy the coordinates, so the goal node can be released once the
                // chain is built.
                current.release();
                current.parent = null;
                return pathHead;
            }
            int cx = current.x;
            int cy = current.y;
            // Visits the 3x3 block around the node. The condition below skips the centre, drops
            // the four diagonals in Manhattan mode, and rejects tiles that are off the map or not
            // enterable.
            for (int dy = -1; dy <= 1; ++dy) {
                for (int dx = -1; dx <= 1; ++dx) {
                    int nx = cx + dx;
                    int ny = cy + dy;
                    if ((nx != current.x || ny != current.y)
                            && (!useManhattan || (nx != current.x - 1 || ny != current.y - 1)
                            && (nx != current.x + 1 || ny != current.y - 1)
                            && (nx != current.x - 1 || ny != current.y + 1)
                            && (nx != current.x + 1 || ny != current.y + 1))
                            && nx >= 0 && nx < GameMap.mapWidth
                            && ny >= 0 && ny < GameMap.mapHeight
                            && isWalkable(nx, ny) == 0) {
                        PathNode neighbor = new PathNode(nx, ny);
                        int ddx = current.x - neighbor.x;
                        int ddy = current.y - neighbor.y;
                        boolean inserted = false;
                        // diagonal steps need both adjacent orthogonal tiles to be enterable
                        if (useManhattan || ddx == 0 || ddy == 0 || isWalkable(ddx + neighbor.x, neighbor.y) == 0 && isWalkable(neighbor.x, ddy + neighbor.y) == 0) {
                            if (!useManhattan) {
                                // Orthogonal steps cost 1 and diagonal ones sqrt(2), about 1.414.
                                neighbor.gCost = current.gCost + (float) Math.sqrt((float) (ddx * ddx + ddy * ddy));
                            } else {
                                neighbor.gCost = current.gCost + 1.0F;
                            }
                            // Linear scan of the open list for a node on the same tile.
                            PathNode existing = null;
                            for (PathNode openNode = openHead; openNode != null; openNode = openNode.next) {
                                if (openNode.x == neighbor.x && openNode.y == neighbor.y) {
                                    existing = openNode;
                                    break;
                                }
                            }
                            if (existing == null) {
                                // a tile seen in neither list is added as a new node
                                existing = neighbor;
                                for (PathNode pendingNode = pendingHead; pendingNode != null; pendingNode = pendingNode.next) {
                                    if (pendingNode.x == neighbor.x && pendingNode.y == neighbor.y) {
                                        // A strictly cheaper route to an already expanded tile
                                        // reopens that node with the new cost; an equal or dearer
                                        // one discards the neighbour by setting existing back to
                                        // null.
                                        if (neighbor.gCost < pendingNode.gCost) {
                                            existing = pendingNode;
                                            unlinkNode(pendingNode, false);
                                            existing.gCost = neighbor.gCost;
                                            neighbor.release();
                                            break;
                                        }
                                        existing = null;
                                        break;
                                    }
                                }
                            } else if (neighbor.gCost < existing.gCost) {
                                unlinkNode(existing, true);
                                existing.gCost = neighbor.gCost;
                                neighbor.release();
                            } else {
                                existing = null;
                            }
                            if (existing != null) {
                                existing.fCost = estimateCost(existing, existing.gCost);
                                existing.parent = current;
                                // keep the open list sorted by fCost
                                PathNode probe = openHead;
                                while (true) {
                                    if (probe == null) {
                                        linkNode(existing, true);
                                        break;
                                    }
                                    // Insertion goes before the first node with a strictly greater
                                    // fCost, so equal costs keep arrival order: inserting 5 into
                                    // [3, 5, 5, 7] places it between the last 5 and 7.
                                    if (probe.fCost > existing.fCost) {
                                        if (probe.prev == null) {
                                            openHead = existing;
                                        } else {
                                            probe.prev.next = existing;
                                        }
                                        existing.prev = probe.prev;
                                        existing.next = probe;
                                        probe.prev = existing;
                                        break;
                                    }
                                    probe = probe.next;
                                }
                                inserted = true;
                            }
                        }
                        // A neighbour that was not inserted is released here so the node count
                        // stays balanced. That covers rejection by the corner rule or losing to an
                        // existing node's cost.
                        if (!inserted) {
                            neighbor.release();
                        }
                    }
                }
            }
        }
        if (openHead == null) {
            pathHead = new Waypoint(endX, endY);
            return pathHead;
        }
        return null;
    }
}
