/*
 * Holds a callback node and the elapsed time at which AnimTimer fires it by calling reset on it.
 */
package normal.dk.progressivemedia.scene;

public final class TimerTrigger
{
	public NodeBase callback;
	public float    time;
	public int      order;

	public TimerTrigger( NodeBase callback, float time, int order )
	{
		this.callback = callback;
		this.time     = time;
		this.order    = order;
	}
}
