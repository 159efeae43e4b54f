/*
 * Element of a doubly linked route; liveCount and maxLive track existing points and their peak,
 * and releaseCount is called for each point a holder discards.
 */
package large.dk.progressivemedia.skeleton.pathfinding;

public final class Point
{
    public static int liveCount;
    public static int maxLive;
    public int x;
    public int y;
    public Point next;
    public Point prev;

    public Point(final int x, final int y) {
        this.x = x;
        this.y = y;
        final Point prev = null;
        this.next = prev;
        this.prev = prev;
        Point.maxLive = Math.max(++Point.liveCount, Point.maxLive);
    }

    public static void releaseCount() {
        --Point.liveCount;
    }
}
