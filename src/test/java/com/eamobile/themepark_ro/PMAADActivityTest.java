/*
 * Builds an expansion obb with one stored entry, changes one byte of that entry's data, and starts
 * the download screen. It then checks that the screen does not mark the download verified, does
 * not finish, and starts no other activity.
 */
package com.eamobile.themepark_ro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The expansion download screen: an obb that is not whole is not marked verified. */
@RunWith(RobolectricTestRunner.class)
public class PMAADActivityTest {
	@Test
	public void leavesAnObbThatIsNotWholeUnverified() throws Exception {
		// External storage must read as mounted, or the screen cannot see the obb path at all.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.eamobile.themepark_ro");
		dir.mkdirs();
		File obb = new File(dir, "main.1.com.eamobile.themepark_ro.obb");
		byte[] data = "game data block".getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(data);
		ZipEntry entry = new ZipEntry("0.bfc");
		// A STORED entry keeps its bytes as written, and ZipOutputStream requires the size and CRC
		// before the data for such an entry.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		entry.setCrc(crc.getValue());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(entry);
		zip.write(data);
		zip.close();
		// One byte of the entry's data is damaged on the way.
		RandomAccessFile file = new RandomAccessFile(obb, "rw");
		// Skips the zip local header's fixed 30 bytes and the entry name to reach the first data
		// byte. This turns "game" into "Game", so the bytes no longer match the recorded CRC.
		file.seek(30 + "0.bfc".length());
		file.write('G');
		file.close();

		// setup() takes the screen through create, start and resume, where it checks the file.
		Activity screen = Robolectric.buildActivity(PMAADActivity.class).setup().get();
		assertFalse(PMAADActivity.hasVerifiedDownload(screen));
		assertFalse(screen.isFinishing());
		// A null next activity means the screen did not hand on to the game.
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
	}
}
