package xlarge.dk.progressivemedia.scene;

/**
 * TimelineEvent pairs a Component with a point on a Timeline.
 * When the Timeline's time crosses this event's offset, reset() is called
 * on the attached handler Component.
 *
 * @see Timeline
 */
public final class TimelineEvent
{
	/** The Component to activate when this event fires. */
	public Component handler;
	/** Time offset relative to the parent Timeline's zero. */
	public float time;
	/** Ordering value supplied at construction. */
	public int order;

	/**
	 * Composes a new timeline event.
	 * @param handler Component to notify when the timeline crosses {@code time}.
	 * @param time    offset from the parent Timeline origin.
	 * @param order   ordering value for this event.
	 */
	public TimelineEvent(Component handler, float time, int order)
	{
		this.handler = handler;
		this.time = time;
		this.order = order;
	}
	
}
