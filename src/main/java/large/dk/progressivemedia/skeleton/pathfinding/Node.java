/*
 * Search node for the grid pathfinder that also serves as an element of the open and closed doubly
 * linked lists. The static counters track how many nodes exist and the peak of that number.
 */
package large.dk.progressivemedia.skeleton.pathfinding;

public final class Node
{
    public static int liveCount;
    public static int maxLive;
    public int x;
    public int y;
    public float gCost;
    public float fCost;
    public Node parent;
    public Node next;
    public Node prev;
    private boolean released;

    public Node(final int x, final int y) {
        this.x = x;
        this.y = y;
        this.parent = null;
        this.released = false;
        Node.maxLive = Math.max(++Node.liveCount, Node.maxLive);
    }

    public final void release() {
        if (!this.released) {
            this.released = true;
            --Node.liveCount;
            this.parent = null;
            this.prev = null;
            // Releasing a node releases every node after it through next, so releasing a list head
            // frees the whole list; the self check stops a node that points at itself from
            // recursing forever.
            if (this.next != null && this.next != this) {
                this.next.release();
                this.next = null;
            }
        }
    }
}
