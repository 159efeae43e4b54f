/*
 * Starts the xlarge copy at a memory class of 32, where it runs the large copy's GameSurfaceView.
 * The test holds a named pause, makes the activity pause and resume, and checks that the rebuilt
 * surface stays paused and hidden until the same name is released.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import large.dk.progressivemedia.view.GameSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On a device of 32 MB the surface is rebuilt after a pause (here the large copy's, which an
 * xlarge screen gets at that memory class); a named holder's pause holds the new surface too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class PauseAcrossRebuildTest
{
	@Test
	public void aNamedPauseSurvivesThePauseAndResume() throws Exception
	{
		// Changes the shared device table in place before the start, so the start gives the
		// activity 32 MB.
		Start.DEVICES[2][2] = 32; // an xlarge screen with a memory class of 32 MB
		PMActivity activity = Start.start("xlarge", 100).get();
		// The surface is kept, so the rebuild can be detected by reference.
		PMGLSurface old = activity.mGLSurfaceView;
		assertTrue(old instanceof GameSurfaceView);
		PMActivity.requestPause("overlay");

		Start.controller.pause().resume();
		// Allows up to 100 frames for the surface to be replaced.
		assertTrue(Start.framesUntil(() -> activity.mGLSurfaceView != old, 100));
		Start.frames(2);
		assertTrue(PMActivity.isGamePaused());
		// The named pause carries over to the new surface, which stays invisible.
		assertEquals(View.INVISIBLE, activity.mGLSurfaceView.getVisibility());

		// Only releasing the same name lets the game go on.
		PMActivity.requestUnpause("overlay");
		Start.frames(2);
		assertFalse(PMActivity.isGamePaused());
		assertEquals(View.VISIBLE, activity.mGLSurfaceView.getVisibility());
	}
}
