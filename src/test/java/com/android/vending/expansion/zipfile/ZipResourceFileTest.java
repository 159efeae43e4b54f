package com.android.vending.expansion.zipfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The replacement of the expansion zip library (stubs/java/com/android/vending/expansion/zipfile). */
@RunWith(RobolectricTestRunner.class)
public class ZipResourceFileTest {
	private static void zip(File f, String... namesAndTexts) throws Exception {
		f.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		out.close();
	}

	private static String read(InputStream in) throws Exception {
		String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return s;
	}

	@Test
	public void findsTheExpansionFilesAndReadsThePatchOverTheMain() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String pkg = ctx.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		assertNull(APKExpansionSupport.getAPKExpansionZipFile(ctx, 3, 3));

		zip(new File(dir, "main.3." + pkg + ".obb"), "0.bfc", "main", "head_normal.bfc", "head");
		zip(new File(dir, "patch.3." + pkg + ".obb"), "0.bfc", "patched");
		ZipResourceFile z = APKExpansionSupport.getAPKExpansionZipFile(ctx, 3, 3);
		assertNotNull(z);
		assertEquals("patched", read(z.getInputStream("0.bfc")));
		assertEquals("head", read(z.getInputStream("head_normal.bfc")));
		assertNull(z.getInputStream("missing"));

		AssetFileDescriptor afd = z.getAssetFileDescriptor("head_normal.bfc");
		assertEquals(4, afd.getLength());
		// Read without closing: closing a ParcelFileDescriptor under Robolectric on Java 17 needs
		// --add-opens java.base/java.io.
		assertEquals("head", new String(afd.createInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertNull(z.getAssetFileDescriptor("missing"));
	}
}
