package large.dk.progressivemedia.mesh;

import static org.junit.Assert.assertEquals;

import large.dk.progressivemedia.tasks.HttpResult;

import org.junit.Test;

/** The large copy's curve cache while its loader finishes a tile on the loader's thread. */
public class CurveCacheTest
{
	/**
	 * The game asks for a tile again while the loader finishes it (a bone's prefetch each frame):
	 * the tile ends resident, not loading, whichever comes first.
	 */
	@Test
	public void tileAskedForWhileItsLoadFinishesEndsResident() throws Exception
	{
		Tile tile = new Tile();
		tile.segments = new short[] { 0 };
		CurveCache.tiles = new Tile[] { tile };
		// the tile's one curve is cached already, as another tile's
		CurveCache.curves = new CurveSet[] { new CurveSet(1) };
		for (int i = 0; i < 2000; i++)
		{
			tile.flags = 0;
			CurveLoadTask task = new CurveLoadTask(0);
			Thread loader = new Thread(() -> task.onComplete(new HttpResult()));
			loader.start();
			while (loader.isAlive())
			{
				CurveCache.request(0, false);
			}
			loader.join();
			assertEquals("after " + i + " loads", 2, tile.flags & 3);
		}
	}
}
