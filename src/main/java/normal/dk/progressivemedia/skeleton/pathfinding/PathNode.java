/*
 * Grid search node carrying tile coordinates, the costs PathFinder uses, a parent link for
 * rebuilding the path and prev/next links for whichever list holds it; static counters track live
 * and peak node counts.
 */
package normal.dk.progressivemedia.skeleton.pathfinding;

public final class PathNode {
    public int x;
    public int y;
    public float fCost;
    public float gCost;
    public PathNode parent;
    public PathNode prev;
    public PathNode next;
    private boolean released;
    public static int activeCount = 0;
    public static int peakActive = 0;

    public PathNode(int x, int y) {
        this.x = x;
        this.y = y;
        parent = null;
        released = false;
        ++activeCount;
        peakActive = Math.max(activeCount, peakActive);
    }

    /**
     * The released flag makes this run once per node, so the live count drops once. It then
     * releases next recursively, freeing the rest of the list.
     */
    public final void release() {
        if (!released) {
            released = true;
            --activeCount;
            parent = null;
            prev = null;
            if (next != null && next != this) {
                next.release();
                next = null;
            }
        }
    }
}
