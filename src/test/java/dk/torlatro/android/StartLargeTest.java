/*
 * Starts the launcher for the large screen group under Robolectric, with the StandInGL shadows
 * answering the GL calls. It checks the activity's GL surface class and a log line from the game's
 * init.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The launcher on a device of the large screen group: its surface is chosen, the game inits and frames run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class StartLargeTest
{
	@Test
	public void startsTheGameOnItsSurface() throws Exception
	{
		PMActivity activity = Start.start("large", 200).get();
		assertTrue(activity.mGLSurfaceView instanceof large.dk.progressivemedia.view.GameSurfaceView);
		// ShadowLog keeps every log message written during the run, so one exact
		// "Main.systemInit()" message anywhere shows that init ran.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Main.systemInit()")));
	}
}
