/*
 * Sets PMActivity.instance to a built but not started game activity, so that PMScreenSelector
 * reads that activity's memory class. It then checks the chosen group for several screen sizes at
 * memory classes 48, 40 and 31.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.eamobile.themepark_ro.PMGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

/** The screen group from the short side, dropped on devices with a low memory class. */
@RunWith(RobolectricTestRunner.class)
public class PMScreenSelectorTest
{
	@Test
	public void lowMemoryDropsTheScreenGroup()
	{
		// The selector reads the memory class through this static instance, so it must be set
		// before any call.
		PMActivity.instance = Robolectric.buildActivity(PMGameActivity.class).get();
		ShadowActivityManager am = shadowOf((ActivityManager) PMActivity.instance.getSystemService(Context.ACTIVITY_SERVICE));
		// At 48 no group is dropped: 720 gives xlarge, 480 gives large and 479 gives normal.
		am.setMemoryClass(48);
		assertEquals(PMScreenSelector.XLARGE, PMScreenSelector.selectScreen(1280, 720));
		assertEquals(PMScreenSelector.LARGE, PMScreenSelector.selectScreen(800, 480));
		assertEquals(PMScreenSelector.NORMAL, PMScreenSelector.selectScreen(480, 479));
		// The class comment's example: 800 gives xlarge, a memory class of 40 drops it to large,
		// and below 32 to normal.
		am.setMemoryClass(40);
		// At 40, 1280x800 drops one group to large, and 800x480 drops from large to normal.
		assertEquals(PMScreenSelector.LARGE, PMScreenSelector.selectScreen(1280, 800));
		assertEquals(PMScreenSelector.NORMAL, PMScreenSelector.selectScreen(800, 480));
		am.setMemoryClass(31);
		// At 31, even 1280x800 lands on normal.
		assertEquals(PMScreenSelector.NORMAL, PMScreenSelector.selectScreen(1280, 800));
	}
}
