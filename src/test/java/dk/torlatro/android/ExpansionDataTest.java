package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;

import com.eamobile.themepark_ro.PMAADActivity;
import com.eamobile.themepark_ro.PMGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import normal.dk.progressivemedia.skeleton.GameMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The game data only in the expansion file (normal group): the first launch, before Google Play has
 * put the obb in place, opens the download screen, whose licence is refused; on the second launch
 * the download screen finds the obb whole, marks it verified and hands on to the game, which
 * starts whole from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class, ExpansionDataTest.ApkWithoutData.class})
public class ExpansionDataTest
{
	static final File DATA = new File("src/main/assets");

	/** An APK built without the game data: its assets list none of the data's files. */
	@Implements(AssetManager.class)
	public static class ApkWithoutData extends ShadowArscAssetManager14
	{
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException
		{
			return Arrays.stream(ShadowArscAssetManager14.nativeList(ptr, path)).filter(name -> !new File(DATA, name).isFile()).toArray(String[]::new);
		}
	}

	/** Google Play's download: the data's files, stored, in main.<versionCode>.<package>.obb. */
	static void putObb() throws IOException
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.eamobile.themepark_ro");
		dir.mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.1.com.eamobile.themepark_ro.obb")));
		for (File f : DATA.listFiles())
		{
			byte[] bytes = Files.readAllBytes(f.toPath());
			CRC32 crc = new CRC32();
			crc.update(bytes);
			ZipEntry entry = new ZipEntry(f.getName());
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(bytes.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(bytes);
		}
		zip.close();
	}

	/** Launches the game as Start does; returns the screen it opened next, which is then put up. */
	static Intent launch() throws Exception
	{
		PMActivity game = Start.start("normal", 0).get();
		assertTrue(game.isFinishing());
		Start.controller.pause().stop().destroy();
		Intent next = shadowOf(game).getNextStartedActivity();
		shadowOf(game).clearNextStartedActivities();
		assertEquals(PMAADActivity.class.getName(), next.getComponent().getClassName());
		return shadowOf(Robolectric.buildActivity(PMAADActivity.class, next).setup().get()).getNextStartedActivity();
	}

	@Test
	public void startsWholeFromTheObbOnTheSecondLaunch() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertNull(launch()); // the download screen stays: its licence is refused
		assertFalse(PMAADActivity.hasVerifiedDownload(Start.controller.get()));

		putObb();
		Intent game = launch();
		assertEquals(PMGameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(PMAADActivity.hasVerifiedDownload(Start.controller.get()));
		Start.start("normal", 0);
		assertTrue(Start.framesUntil(() -> GameMain.gameRunning, 300));
	}
}
