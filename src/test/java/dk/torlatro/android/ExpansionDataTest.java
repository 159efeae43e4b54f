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
import com.eamobile.themepark_ro.PMAADActivityTest;
import com.eamobile.themepark_ro.PMGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

	/**
	 * The host's part for the music read from the obb: MediaPlayer knows a descriptor (which Start
	 * names path@offset) whose bytes there are one of the data's tracks, as a playable source of a
	 * second.
	 */
	static void registerObbMusic() throws Exception
	{
		Field dataSourceField = DataSource.class.getDeclaredField("dataSource");
		dataSourceField.setAccessible(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try
			{
				String[] at = ((String) dataSourceField.get(source)).split("@");
				byte[] file = Files.readAllBytes(Paths.get(at[0]));
				int offset = Integer.parseInt(at[1]);
				for (String track : Start.TRACKS)
				{
					File f = new File(DATA, track);
					byte[] bytes = f.exists() ? Files.readAllBytes(f.toPath()) : null;
					if (bytes != null && offset + bytes.length <= file.length && Arrays.equals(bytes, 0, bytes.length, file, offset, offset + bytes.length))
						return new ShadowMediaPlayer.MediaInfo(1000, 0);
				}
			}
			catch (Exception e)
			{
			}
			return null;
		});
	}

	/**
	 * Launches the game as Start does, puts up the download screen that the game opened instead,
	 * waits for its check of the obb and returns what that screen opened in turn (null when it stays).
	 */
	static Intent launch() throws Exception
	{
		PMActivity game = Start.start("normal", 0).get();
		assertTrue(game.isFinishing());
		Start.controller.pause().stop().destroy();
		Intent next = shadowOf(game).getNextStartedActivity();
		shadowOf(game).clearNextStartedActivities();
		assertEquals(PMAADActivity.class.getName(), next.getComponent().getClassName());
		return shadowOf(PMAADActivityTest.awaitCheck(Robolectric.buildActivity(PMAADActivity.class, next).setup().get())).getNextStartedActivity();
	}

	@Test
	public void startsWholeFromTheObbOnTheSecondLaunch() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertNull(launch()); // the download screen stays: its licence is refused
		assertFalse(PMAADActivity.hasVerifiedDownload(Start.controller.get()));

		putObb();
		registerObbMusic();
		Intent game = launch();
		assertEquals(PMGameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(PMAADActivity.hasVerifiedDownload(Start.controller.get()));
		Start.start("normal", 0);
		assertTrue(Start.framesUntil(() -> GameMain.gameRunning, 300));
	}
}
