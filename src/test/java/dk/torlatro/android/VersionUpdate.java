/*
 * Shared test body that each screen group's subclass runs in its own class. It stores an older
 * version in the ThemeParkSettings preferences and sets a newer installed version name. It then
 * starts the launcher and checks which version is stored afterwards.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher on a device of one screen group after an update whose version name has a suffix: the
 * game starts and records the new version. Each group's class is its own, as a start keeps the game's
 * state for the rest of its JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public abstract class VersionUpdate
{
	// Screen group name passed to Start.start. Only the subclass constructors set it.
	private final String group;

	protected VersionUpdate(String group)
	{
		this.group = group;
	}

	@Test
	public void startsAfterAnUpdateWhoseVersionNameHasASuffix() throws Exception
	{
		// the previous install stored its version; the update is named with a suffix
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("ThemeParkSettings", 0).edit().putString("appVersion", "1.0.0").commit();
		// The versionName of the package info held by Robolectric's package manager is changed, so
		// the start sees an installed version that differs from the stored "1.0.0".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0-beta";
		Start.start(group, 200);
		// Passes only if the start replaced the stored value with the full installed name, suffix
		// included.
		assertEquals("1.1.0-beta", app.getSharedPreferences("ThemeParkSettings", 0).getString("appVersion", null));
	}
}
