/*
 * Stand-in for the publisher's framework class com.ea.EAMIO.StorageDirectory (outside code, not in
 * this repository): only the member that PMActivity calls. The real one tells the publisher's
 * native storage layer where the app's files live; the native stand-ins keep no files, so the
 * stand-in tells nothing.
 */
package com.ea.EAMIO;

import android.content.Context;

public class StorageDirectory
{
	public static void Startup(Context ctx)
	{
	}
}
