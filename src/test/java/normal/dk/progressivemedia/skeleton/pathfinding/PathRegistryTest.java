/*
 * Before each test, sets GameMap's static size and objectMask to a 6 by 6 grid, and puts the size
 * back after each test, because PathRegistry reads those statics. A request goes through
 * acquirePath, which returns an id or -1. getPath may return null until the path is ready, and
 * releasePath drops one reference per acquire.
 */
package normal.dk.progressivemedia.skeleton.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import normal.dk.progressivemedia.skeleton.gamemap.GameMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Walkers' paths on a 6 by 6 map, set up as Walker.startPath does: only tiles holding one of the
 * slot types (here type 3, a U of path: x = 0 and x = 4 for y = 0..4, and y = 4) may be entered.
 * The path starts at the walker's tile and runs to the destination through previous.
 */
public class PathRegistryTest
{
	/**
	 * The real map size, kept so that restore can put it back.
	 */
	int width, height;

	@Before
	public void map()
	{
		width = GameMap.mapWidth;
		height = GameMap.mapHeight;
		GameMap.mapWidth = 6;
		GameMap.mapHeight = 6;
		GameMap.objectMask = new long[6][6];
		for (int i = 0; i < 5; i++)
		{
			// Slot type 3 is bit 1 << 2, the 4L flag the steps are checked against; the first
			// index is x.
			GameMap.objectMask[0][i] |= 1 << (3 - 1);
			GameMap.objectMask[4][i] |= 1 << (3 - 1);
			GameMap.objectMask[i][4] |= 1 << (3 - 1);
		}
		// After these calls, only tiles holding slot type 3 can be entered, and Manhattan mode is
		// off for every test.
		PathRegistry.clearSlots();
		PathRegistry.addSlot(3);
		PathRegistry.setManhattanMode(false);
	}

	@After
	public void restore()
	{
		GameMap.mapWidth = width;
		GameMap.mapHeight = height;
		GameMap.objectMask = null;
	}

	/**
	 * A null from getPath means the path is not ready yet; after 1000 tries poll gives up and
	 * returns null.
	 */
	static Waypoint poll(int id)
	{
		for (int i = 0; i < 1000; i++)
		{
			Waypoint w = PathRegistry.getPath(id);
			if (w != null)
				return w;
		}
		return null;
	}

	@Test
	public void followsThePathTilesInStraightSteps()
	{
		// Along the U from (0, 0) to (4, 0): 4 steps down x = 0, 4 along y = 4 and 4 up x = 4,
		// which are the 12 steps counted below.
		int id = PathRegistry.acquirePath(0, 0, 4, 0, 0.0F, true);
		Waypoint w = poll(id);
		assertNotNull(w);
		assertEquals(0, w.x);
		assertEquals(0, w.y);
		int steps = 0;
		while (w.previous != null)
		{
			Waypoint n = w.previous;
			assertEquals(1, Math.abs(n.x - w.x) + Math.abs(n.y - w.y));
			assertTrue(GameMap.hasFlag(n.x, n.y, 4L));
			steps++;
			w = n;
		}
		assertEquals(4, w.x);
		assertEquals(0, w.y);
		assertEquals(12, steps);

		// The same request shares the finder until its last reference is released.
		assertEquals(id, PathRegistry.acquirePath(0, 0, 4, 0, 0.0F, true));
		PathRegistry.releasePath(id);
		assertTrue(PathRegistry.hasPath(id));
		PathRegistry.releasePath(id);
		assertFalse(PathRegistry.hasPath(id));
	}

	@Test
	public void blockedOrOffMapDestinations()
	{
		// A destination off the path tiles gives a path of the walker's own tile only.
		int id = PathRegistry.acquirePath(0, 0, 2, 1, 0.0F, true);
		Waypoint w = PathRegistry.getPath(id);
		assertEquals(0, w.x);
		assertEquals(0, w.y);
		assertNull(w.previous);
		PathRegistry.releasePath(id);

		// x = 6 equals the map width, so the destination is off the map; a start at x = -1 is
		// refused the same way.
		assertEquals(-1, PathRegistry.acquirePath(0, 0, 6, 0, 0.0F, true));
		assertEquals(-1, PathRegistry.acquirePath(-1, 0, 4, 0, 0.0F, true));
	}
}
