/*
 * Starts the launcher for the xlarge screen group under Robolectric, with the StandInGL shadows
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

/** The launcher on a device of the xlarge screen group: its surface is chosen, the game inits and frames run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class StartXlargeTest
{
	@Test
	public void startsTheGameOnItsSurface() throws Exception
	{
		PMActivity activity = Start.start("xlarge", 200).get();
		// The class is the xlarge copy's render.GameSurface, not the surface class of another
		// group's package.
		assertTrue(activity.mGLSurfaceView instanceof xlarge.dk.progressivemedia.render.GameSurface);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Main.systemInit()")));
	}
}
