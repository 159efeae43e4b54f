package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;

/**
 * AnimEventNode hosts a Timeline whose clock is driven by the frame counter of
 * its parent AnimController.
 *
 * @see AnimController
 * @see Timeline
 * @see TimelineEvent
 */
public final class AnimEventNode extends SceneNode
{
	private static int typeId10 = ArchiveReader.crc16("FFAnimEventNode");
	
	Timeline timeline;
	
	int lastFrame;

	public AnimEventNode(AnimController anim)
	{
		super(anim);
		// Registering with the controller replaces and destroys any earlier event node.
		anim.setEventNode(this);
		// Dividing by 1000 here and multiplying inside Timeline makes the duration equal the frame
		// count.
		timeline = new Timeline(anim.getFrameCount() / 1000.0F, 2, false);
		lastFrame = 0;
	}
	
	@Override
	public final int getTypeId()
	{
		return typeId10;
	}

	@Override
	public final void destroy()
	{
		Timeline timeline = this.timeline;
		for (int i = 0; i < timeline.events.size(); i++)
		{
			TimelineEvent timelineEvent = (TimelineEvent)timeline.events.get(i);
			Component comp = timelineEvent.handler;
			// Handlers are unlinked before the list is cleared, so they do not keep this node's
			// tree reachable.
			comp.parent = null;
			comp.behavior = null;
			timelineEvent.handler = null;
			timeline.events.set(i, null);
		}
	
		timeline.events.clear();
		
		if (timeline.registered)
		{
			TimelineRegistry.unregister(timeline);
		}
		
		this.timeline = null;
		super.destroy();
	}

	@Override
	public final void setVisible(boolean visible)
	{
		AnimController anim = (AnimController)parent;

		// The frame delta goes in as it is, in the frame units of the timeline's duration and
		// events. After a loop wrap the delta is negative.
		float currentTime = anim.getLoopedFrame() - lastFrame;
		timeline.advance(currentTime);
		lastFrame = anim.getLoopedFrame();
	}
	
	public final Timeline getTimeline() 
	{
		return timeline;
	}
}
