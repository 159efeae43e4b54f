package xlarge.dk.progressivemedia.profile;

import static org.junit.Assert.assertTrue;

import dk.torlatro.android.PMActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xlarge.dk.progressivemedia.lib.task.PendingRequest;

/** A setting update that the setting's rule accepts is saved to the profile file. */
@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest
{
	@Test
	public void acceptedUpdateIsSaved()
	{
		PMActivity.instance = Robolectric.buildActivity(PMActivity.class).get();
		File file = new File(PMActivity.instance.getFilesDir(), "pmprofiles.bin");
		Setting xp = new Setting();
		xp.key = "XP";
		PendingRequest task = new PendingRequest();
		new UpdateTask(new Binding[0], xp, 120).execute(task);
		assertTrue(task.isSucceeded());
		assertTrue(xp.dirty);
		assertTrue(file.exists());
	}
}
