package com.eamobile.themepark_ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowLooper;

/**
 * The expansion download screen: an obb that is not whole is not marked verified; the obb is
 * checked off the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PMAADActivityTest {
	/**
	 * Runs the main looper until the screen has acted on its check of the obb, which runs on a
	 * thread of its own: it has finished or put up its message.
	 */
	public static Activity awaitCheck(Activity screen) throws InterruptedException {
		for (int i = 0; i < 1000 && !screen.isFinishing() && shadowOf(screen).getContentView() == null; i++) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
		return screen;
	}

	/** A whole obb with one stored entry, where Google Play puts it. */
	private static File putObb() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.eamobile.themepark_ro");
		dir.mkdirs();
		File obb = new File(dir, "main.1.com.eamobile.themepark_ro.obb");
		byte[] data = "game data block".getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(data);
		ZipEntry entry = new ZipEntry("0.bfc");
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		entry.setCrc(crc.getValue());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(entry);
		zip.write(data);
		zip.close();
		return obb;
	}

	@Test
	public void checksTheObbOffTheMainThread() throws Exception {
		putObb();
		Activity screen;
		// The answer comes back through the main thread's message queue; holding it, nothing
		// the check sends can be run by the main thread before setup() has returned.
		synchronized (Looper.getMainLooper().getQueue()) {
			screen = Robolectric.buildActivity(PMAADActivity.class).setup().get();
			assertFalse(screen.isFinishing());
			assertFalse(PMAADActivity.hasVerifiedDownload(screen));
		}
		awaitCheck(screen);
		assertTrue(PMAADActivity.hasVerifiedDownload(screen));
		assertEquals(PMGameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavesAnObbThatIsNotWholeUnverified() throws Exception {
		File obb = putObb();
		// One byte of the entry's data is damaged on the way.
		RandomAccessFile file = new RandomAccessFile(obb, "rw");
		file.seek(30 + "0.bfc".length());
		file.write('G');
		file.close();

		Activity screen = awaitCheck(Robolectric.buildActivity(PMAADActivity.class).setup().get());
		assertFalse(PMAADActivity.hasVerifiedDownload(screen));
		assertFalse(screen.isFinishing());
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
	}
}
