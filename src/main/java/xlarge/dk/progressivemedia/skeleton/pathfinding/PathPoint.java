package xlarge.dk.progressivemedia.skeleton.pathfinding;

/**
 * A point in a finished route. Only the counters track its lifetime; releaseInstance does not
 * touch any instance.
 */
public final class PathPoint {
	
	// Instance counters
	public static int liveCount = 0;
	public static int peakCount = 0;

	public int x;
	public int y;
	public PathPoint next;
	public PathPoint prev;
	
	public PathPoint(int x, int y) {
		this.x = x;
		this.y = y;
		this.next = null;
		this.prev = null;

		liveCount++;
		peakCount = Math.max(liveCount, peakCount);
	}

	/**
	 * Called by {@link PathSearch} to decrease the live count when a point is discarded
	 */
	public static void releaseInstance () {
		liveCount--;
	}
	
}
