package xlarge.dk.progressivemedia.scene;

import static org.junit.Assert.assertEquals;

import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.gfx.cache.SlotState;

import org.junit.Test;

/** An animation's event node fires its events as the animation's frame passes their times. */
public class AnimEventNodeTest
{
	@Test
	public void firesAnEventWhenThePlayedFramePassesIt()
	{
		SlotState[] slots = SampleCache.slots;
		int scale = SampleCache.scale;
		try
		{
			// an animation of 60 samples at 33 ms (1980 ms long), with an event at 500 ms
			SlotState slot = new SlotState();
			slot.maxStep = 60;
			SampleCache.slots = new SlotState[] {slot};
			SampleCache.scale = 33;
			AnimController anim = new AnimController(new SceneNode(null));
			anim.play(0, 0, true);
			AnimEventNode events = new AnimEventNode(anim);
			int[] fired = {0};
			events.getTimeline().events.push(new TimelineEvent(new Component(null)
			{
				@Override
				public void reset()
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
			SampleCache.slots = slots;
			SampleCache.scale = scale;
		}
	}
}
