/*
 * Stand-in for Google's APK expansion library class
 * com.android.vending.expansion.zipfile.APKExpansionSupport (outside code, not in this repository):
 * a small working replacement with only the member that PMActivity calls. It finds the app's
 * expansion files where Google Play puts them, <external storage>/Android/obb/<package>/
 * main.<version>.<package>.obb and patch.<version>.<package>.obb.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport
{
	/**
	 * Returns the main file with the patch file over it, or null when neither exists or external
	 * storage is not mounted.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
		String packageName = ctx.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ZipResourceFile result = null;
		// Here both files are looked up for any version, zero included, whereas Google's library
		// adds the main or patch file only when its version is above zero.
		File[] files = { new File(dir, "main." + mainVersion + "." + packageName + ".obb"),
				new File(dir, "patch." + patchVersion + "." + packageName + ".obb") };
		for (File f : files)
		{
			if (!f.isFile()) continue;
			if (result == null) result = new ZipResourceFile(f.getPath());
			else result.addPatchFile(f.getPath());
		}
		return result;
	}
}
