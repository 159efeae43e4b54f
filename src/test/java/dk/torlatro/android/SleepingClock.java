/*
 * Shadows SystemClock.sleep so that each sleep moves Robolectric's clock and also waits that long
 * in real time. The wall-clock frame limiters then need only a few sleeps each frame, and
 * Robolectric's clock moves as far as the real one.
 */
package dk.torlatro.android;

import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part, as a device does it: SystemClock.sleep takes the time it sleeps (Robolectric's
 * only moves its own clock). The copies' frame limiters wait in 1 ms sleeps until 16 ms of the wall
 * clock have passed; without this each quick frame spins some 200,000 sleeps and moves
 * Robolectric's clock, which MediaPlayer plays by, some 200 s, so every track ends in the frame
 * that starts it. A test that checks the music takes it among its shadows.
 */
@Implements(SystemClock.class)
public class SleepingClock extends ShadowPausedSystemClock
{
	@Implementation
	protected static void sleep(long millis)
	{
		// Moving Robolectric's clock first keeps its time in step with the real time spent below.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			// Sets the interrupt flag again, so the caller can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}
}
