/*
 * Starts the xlarge copy with its server unreachable. It checks that the error dialog has both a
 * title and text, and that Memory's sound slots 0 to 133 load while 134 does not.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xlarge.dk.progressivemedia.lib.audio.Memory;

/** The xlarge group with its server out of reach: the error message has text, and every sound slot loads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class OfflineMessageXlargeTest
{
	@Test
	public void theErrorMessageShowsTextAndEverySoundLoads() throws Exception
	{
		String dialog = Offline.startUntilDialog("xlarge");
		// ".+ : .+" needs both the title and the text to be non-empty. The failure message shows
		// what was logged.
		assertTrue(dialog, dialog != null && dialog.matches(".+ : .+"));
		for (int sound = 0; sound < 134; sound++)
			assertTrue("sound " + sound, Memory.loadSound(sound));
		// 134 is the first slot past the end, so it must not load.
		assertFalse(Memory.loadSound(134));
	}
}
