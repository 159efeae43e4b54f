package large.dk.progressivemedia.engine.social;

import static org.junit.Assert.assertTrue;

import dk.torlatro.android.PMActivity;

import java.io.File;

import large.dk.progressivemedia.tasks.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A value that a sync task sends is saved to the profile file once the sources have it. */
@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest
{
	@Test
	public void sentValueIsSaved()
	{
		PMActivity.instance = Robolectric.buildActivity(PMActivity.class).get();
		File file = new File(PMActivity.instance.getFilesDir(), "pmprofiles.bin");
		ProfileItem xp = new ProfileItem();
		xp.name = "XP";
		HttpResult result = new HttpResult();
		new SyncTask(new ProfileSource[0], xp, 120).onComplete(result);
		assertTrue(result.isSuccess());
		assertTrue(xp.synced);
		assertTrue(file.exists());
	}
}
