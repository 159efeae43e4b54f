package normal.dk.progressivemedia.scene;

import static org.junit.Assert.assertEquals;

import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.mesh.CacheSlot;
import normal.dk.progressivemedia.mesh.PageCache;

import org.junit.Test;

/** An animation's event node fires its triggers as the animation's frame passes their times. */
public class AnimEventNodeTest
{
	@Test
	public void firesATriggerWhenThePlayedFramePassesIt()
	{
		CacheSlot[] slots = PageCache.slots;
		int rate = PageCache.sampleRate;
		try
		{
			// an animation of 60 samples at 33 ms (1980 ms long), with a trigger at 500 ms
			CacheSlot slot = new CacheSlot();
			slot.weight = 60;
			PageCache.slots = new CacheSlot[] {slot};
			PageCache.sampleRate = 33;
			AnimController anim = new AnimController(new SceneNode(null));
			anim.play(0, 0, true);
			AnimEventNode events = new AnimEventNode(anim);
			int[] fired = {0};
			events.getTimer().triggers.add(new TimerTrigger(new NodeBase(null)
			{
				@Override
				public void reset()
				{
					fired[0]++;
				}
			}, 500, 2));

			anim.advance(400);
			events.setVisible(false);
			assertEquals(0, fired[0]);
			anim.advance(200);
			events.setVisible(false);
			assertEquals(1, fired[0]);
		}
		finally
		{
			PageCache.slots = slots;
			PageCache.sampleRate = rate;
		}
	}
}
