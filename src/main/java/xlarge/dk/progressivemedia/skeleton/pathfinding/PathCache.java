/*
 * Shares pathfinding searches among callers that ask for the same goal and start cells, each
 * identified by an integer id. acquire reuses a pooled PathSearch with matching coordinates or
 * creates one. getPath advances that search and returns its result. release drops one reference
 * and frees the search when the count reaches zero. The static slots array and enabled flag are
 * read only when a new search is created, so they must be set before the acquire that should use
 * them.
 */
package xlarge.dk.progressivemedia.skeleton.pathfinding;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;

public final class PathCache {

	private static ObjectList pool;
	private static int nextId;
	/**
	 * Flag numbers for new searches, read up to the first -1 entry; the array starts as zeros, so
	 * clearSlots must run before addSlot can fill any entry.
	 */
	public static int[] slots;
	public static boolean enabled;

	static {
		pool = new ObjectList();
		nextId = 0;
		slots = new int[16];
		enabled = false;
	}
	
	public static int acquire(int goalX, int goalY, int startX, int startY, float nodeCost, boolean flexibleNodeCost) {
		int result = -1;
		// Any coordinate off the map makes the call return -1 without touching the pool.
		if (goalX >= 0 && goalX < GameMap.mapWidth && goalY >= 0 && goalY < GameMap.mapHeight && startX >= 0 && startX < GameMap.mapWidth && startY >= 0 && startY < GameMap.mapHeight) {
			PathSearch search = null;
			
			// Attempt to find matching search
			for (int i = 0; i < pool.size(); i++) {
				PathSearch trav = ((PathSearch)pool.get(i));
				if (trav.matches(goalX, goalY, startX, startY)){
					search = trav;
					break;
				}
			}
			
			// If none was found, create a new search to insert
			if (search == null) {
				search = new PathSearch(nextId++, 10);
				search.init(goalX, goalY, startX, startY, 0.0f, slots, enabled, true);
				pool.push(search);
			} else {
				// If one was found, increase the reference counter so that it wont be removed when the other requester(s) release(s)
				search.refCount++;
			}
			result = search.getId();
		}
		return result;
	}
	
	public static void clearSlots() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = -1;
		}
	}
	
	public static void setEnabled(boolean enabled) {
		PathCache.enabled = enabled;
	}

	public static void addSlot(int index) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == -1) {
				slots[i] = index;
				break;
			}
		}
	}
	
	public static boolean contains(int pathId) {
		boolean contains = false;
		for (int i = 0; i < pool.size(); i++) {
			PathSearch search = (PathSearch)pool.get(i);
			if (pathId == search.getId()) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	/**
	 * Returns null for an unknown id and also while the search has not yet finished.
	 */
	public static PathPoint getPath(int pathId) {
		for (int i = 0; i < pool.size(); i++) {
			PathSearch search = (PathSearch)pool.get(i);
			if (pathId == search.getId()) {
				return search.findPath();
			}
		}
		return null;
	}
	
	public static void release(int pathId) {
		for (int i = 0; i < pool.size(); i++) {
			PathSearch search = (PathSearch)pool.get(i);
			if (pathId == search.getId()) {
				search.refCount--;
				if (search.refCount == 0) {
					search = (PathSearch)pool.get(i);
					search.release();
					pool.removeAt(i);
				}
				break;
			}
		}
	}
	
}
