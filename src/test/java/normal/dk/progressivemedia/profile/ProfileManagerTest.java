package normal.dk.progressivemedia.profile;

import static org.junit.Assert.assertTrue;

import dk.torlatro.android.PMActivity;

import java.io.File;

import normal.dk.progressivemedia.tasks.StringResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A score that an update task records is saved to the profile file once the sources have it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest
{
	@Test
	public void recordedScoreIsSaved()
	{
		PMActivity.instance = Robolectric.buildActivity(PMActivity.class).get();
		File file = new File(PMActivity.instance.getFilesDir(), "pmprofiles.bin");
		ProfileItem xp = new ProfileItem();
		xp.name = "XP";
		StringResult result = new StringResult();
		new ProfileUpdateTask(new ProfileSource[0], xp, 120).onFinished(result);
		assertTrue(xp.dirty);
		assertTrue(file.exists());
	}
}
