package normal.dk.progressivemedia.mesh;

import static org.junit.Assert.assertEquals;

import normal.dk.progressivemedia.tasks.StringResult;

import org.junit.Test;

/** The normal copy's animation page cache while its loader finishes a slot on the loader's thread. */
public class PageCacheTest
{
	/**
	 * The game asks for a slot again while the loader finishes it (an animation sampled each
	 * frame): the slot ends loaded, not loading, whichever comes first.
	 */
	@Test
	public void slotAskedForWhileItsLoadFinishesEndsLoaded() throws Exception
	{
		CacheSlot slot = new CacheSlot();
		slot.pageIds = new short[] {0};
		PageCache.slots = new CacheSlot[] {slot};
		// the slot's one track is loaded already, as another slot's
		PageCache.tracks = new AnimationTrack[] {new AnimationTrack(1)};
		for (int i = 0; i < 2000; i++)
		{
			slot.flags = 0;
			TrackLoader loader = new TrackLoader(0);
			Thread thread = new Thread(() -> loader.onFinished(new StringResult()));
			thread.start();
			while (thread.isAlive())
			{
				PageCache.request(0, false);
			}
			thread.join();
			assertEquals("after " + i + " loads", 2, slot.flags & 3);
		}
	}
}
