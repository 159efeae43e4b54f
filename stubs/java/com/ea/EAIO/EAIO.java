/*
 * Stand-in for the publisher's framework class com.ea.EAIO.EAIO (outside code, not in this
 * repository): only the member that PMActivity calls. The real one hands the activity's assets
 * and file paths to the publisher's native file layer; the native stand-ins read no files, so
 * the stand-in hands on nothing.
 */
package com.ea.EAIO;

import android.content.Context;

public class EAIO
{
	public static void Startup(Context ctx)
	{
	}
}
