/*
 * Stand-in for the publisher's framework class com.ea.EAMIO.StorageDirectory (outside code, not in
 * this repository): only the member that PMActivity calls. The real one tells the publisher's
 * native storage layer where the app's files live; the stand-in keeps that directory.
 */
package com.ea.EAMIO;

import android.content.Context;

import java.io.File;

public class StorageDirectory
{
	private static File filesDir;

	public static void Startup(Context ctx)
	{
		filesDir = ctx.getFilesDir();
	}
}
