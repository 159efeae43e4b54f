/*
 * Keeps the shared list of active timers; remove drops the first entry identical to the given
 * timer and does nothing if none matches.
 */
package normal.dk.progressivemedia.scene;

public final class TimerRegistry
{
	static ObjectList active;

	public static void remove( AnimTimer timer )
	{
		for ( int i = 0; i < TimerRegistry.active.size(); i++ )
		{
			if ( ( AnimTimer ) TimerRegistry.active.get( i ) == timer )
			{
				TimerRegistry.active.removeAt( i );
				break;
			}
		}
	}
}
