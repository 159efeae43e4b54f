package xlarge.dk.progressivemedia.scene;

/**
 * TimelineRegistry is the static list of registered Timelines.
 *
 * A Timeline leaves this list when unregister() is called, which also happens
 * when a registered Timeline reaches STOP-mode completion.
 *
 * This class has no instances; it is a namespace and a simple container.
 */
public final class TimelineRegistry
{
	/** Live list of all registered Timelines. */
	static ObjectList timelines;
	
	/**
	 * Removes only the first matching entry, compared by reference; does nothing if the timeline
	 * is absent.
	 */
	public static void unregister(Timeline timeline) 
	{
		for (int i = 0; i < timelines.size(); i++)
		{
			if ((Timeline) timelines.get(i) == timeline)
			{
				timelines.removeAt(i);
				break;
			}
		}
	}
	
}
