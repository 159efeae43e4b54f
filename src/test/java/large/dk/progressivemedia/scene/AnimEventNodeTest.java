package large.dk.progressivemedia.scene;

import static org.junit.Assert.assertEquals;

import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.mesh.Tile;

import org.junit.Test;

/** An animation's event node fires its events as the animation's frame passes their times. */
public class AnimEventNodeTest
{
	@Test
	public void firesAnEventWhenThePlayedFramePassesIt()
	{
		Tile[] tiles = CurveCache.tiles;
		int length = CurveCache.frameLength;
		try
		{
			// an animation of 60 frames of 33 ms (1980 ms long), with an event at 500 ms
			Tile tile = new Tile();
			tile.serial = 60;
			CurveCache.tiles = new Tile[] {tile};
			CurveCache.frameLength = 33;
			AnimController anim = new AnimController(new SceneNode(null));
			anim.setClip(0, 0, true);
			AnimEventNode events = new AnimEventNode(anim);
			int[] fired = {0};
			events.getTrack().events.push(new TimedEvent(new NodeRef(null)
			{
				@Override
				public void release()
				{
					fired[0]++;
				}
			}, 500, 2));

			anim.advanceFrame(400);
			events.setVisible(false);
			assertEquals(0, fired[0]);
			anim.advanceFrame(200);
			events.setVisible(false);
			assertEquals(1, fired[0]);
		}
		finally
		{
			CurveCache.tiles = tiles;
			CurveCache.frameLength = length;
		}
	}
}
