/*
 * Doubly linked path step holding tile coordinates; PathFinder builds and unlinks chains of them,
 * and the static counters track live and peak waypoints, with decrementCount called once per
 * discarded waypoint.
 */
package normal.dk.progressivemedia.skeleton.pathfinding;

public final class Waypoint {
    public int x;
    public int y;
    public Waypoint next;
    public Waypoint previous;
    public static int liveCount = 0;
    public static int peakCount = 0;

    public Waypoint(int x, int y) {
        this.x = x;
        this.y = y;
        next = null;
        previous = null;
        ++Waypoint.liveCount;
        Waypoint.peakCount = Math.max(Waypoint.liveCount, Waypoint.peakCount);
    }

    public static void decrementCount() {
        --Waypoint.liveCount;
    }
}
