/*
 * Search node holding costs, a parent link for rebuilding the path, and list links; static
 * counters track live and peak counts.
 */
package xlarge.dk.progressivemedia.skeleton.pathfinding;

public final class PathNode {
	
	// Instance counters
	public static int liveCount = 0;
	public static int peakCount = 0;
	
	private boolean disposed;
	public float gCost;
	public float fCost;
	public int x;
	public int y;
	
	public PathNode parent;	
	public PathNode prev;
	public PathNode next;
	
	public PathNode(int x, int y) {
		this.x = x;
		this.y = y;
		this.parent = null;
		this.disposed = false;
		
		liveCount++;
		peakCount = Math.max(liveCount, peakCount);
	}
	
	public final void dispose() {
		if (!disposed) {
			disposed = true;
			
			liveCount--;
			
			parent = null;
			prev = null;
			// Disposes the rest of the list through next, so disposing a head frees the whole
			// list; the disposed flag stops repeat counting.
			if (next != null && next != this) {
				next.dispose();
				next = null;
			}
		}
	}

}
