package large.dk.progressivemedia.platform.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The audio thread's handshake with the threads that pause and stop it. */
public class AudioThreadTest
{
	@Test
	public void aStopAskedForBeforeTheLoopStartsEndsIt() throws Exception
	{
		AudioThread mixer = new AudioThread();
		Throwable[] failure = new Throwable[1];
		mixer.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		Thread stopper = new Thread(mixer::stopPlayback);
		stopper.start();
		while (stopper.isAlive() && stopper.getState() != Thread.State.WAITING)
			Thread.sleep(1);
		mixer.start();
		mixer.join(5000);
		stopper.join(5000);
		assertFalse(stopper.isAlive());
		assertFalse(mixer.isAlive());
		// The loop ended without writing a buffer (there is no audio track here).
		assertNull(failure[0]);
	}
}
