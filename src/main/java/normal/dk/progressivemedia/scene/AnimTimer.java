/*
 * Runs an elapsed time forward or backward against a duration. When elapsed passes a trigger's
 * time, the trigger fires by a reset call on its callback. At the end, mode 1 stops and fires
 * every trigger, mode 3 reverses direction, and any other mode wraps to the start.
 */
package normal.dk.progressivemedia.scene;

public final class AnimTimer
{
	public float      elapsed;
	public float      duration;
	public float      invDuration;
	public ObjectList triggers;
	public int        mode;
	public boolean    registered;
	public int        direction;
	public boolean    finished;

	public AnimTimer( float duration, int mode, boolean addToRegistry )
	{
		this.elapsed     = 0;
		this.duration    = duration * 1000F;
		// A zero duration makes this Infinity under float division.
		this.invDuration = 1F / this.duration;
		this.triggers    = new ObjectList();
		this.mode        = mode;
		this.registered  = addToRegistry;
		this.direction   = 0;
		this.finished    = false;
	}

	public final void advance( float dt )
	{
		float oldElapsed = this.elapsed;

		if ( this.direction == 0 )
		{
			this.elapsed += dt;
		}
		else
		{
			this.elapsed -= dt;
		}

		if ( this.elapsed < 0F )
		{
			// XOR with -1 toggles direction between 0 (forward) and -1 (backward).
			this.direction = ( this.direction ^ -1 );
			this.elapsed = 0F;
			oldElapsed   = 0F;
		}

		if ( this.elapsed > this.duration )
		{
			if ( this.mode == 1 )
			{
				if ( this.registered )
				{
					TimerRegistry.remove( this );
				}

				this.finished = true;

				for ( int i = 0; i < this.triggers.size(); i++ )
				{
					TimerTrigger trigger = ( TimerTrigger ) this.triggers.get( i );
					trigger.callback.reset();
				}

				return;
			}

			if ( this.mode == 3 )
			{
				this.direction = ( this.direction ^ -1 );
				this.elapsed = this.duration;
				oldElapsed   = this.duration;
			}
			else
			{
				// Wrapped around: triggers up to the end fire first, then are checked from the start
				if ( this.direction == 0 )
				{
					for ( int i = 0; i < this.triggers.size(); i++ )
					{
						TimerTrigger trigger = ( TimerTrigger ) this.triggers.get( i );

						if ( trigger.time >= oldElapsed && trigger.time <= this.duration )
						{
							trigger.callback.reset();
						}
					}
				}

				// E.g. duration 1000, elapsed 950 and dt 100: triggers from 950 to 1000 fire,
				// elapsed becomes 50, and the loop below fires those in [0, 50).
				this.elapsed -= this.duration;
				oldElapsed   = 0F;
			}
		}

		for ( int i = 0; i < this.triggers.size(); i++ )
		{
			TimerTrigger trigger = ( TimerTrigger ) this.triggers.get( i );

			// Forward fires triggers in [old, elapsed) and backward fires those in (elapsed, old],
			// so a time on a shared boundary fires in only one of two back-to-back calls.
			if ( this.direction == 0 )
			{
				if ( trigger.time >= oldElapsed && trigger.time < this.elapsed )
				{
					trigger.callback.reset();
				}
			}
			else if ( trigger.time > this.elapsed && trigger.time <= oldElapsed )
			{
				trigger.callback.reset();
			}
		}
	}
}
