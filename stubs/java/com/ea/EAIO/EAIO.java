/*
 * Stand-in for the publisher's framework class com.ea.EAIO.EAIO (outside code, not in this
 * repository): only the member that PMActivity calls. The real one hands the activity's assets
 * and file paths to the publisher's native file layer; the stand-in keeps the context.
 */
package com.ea.EAIO;

import android.content.Context;

public class EAIO
{
	private static Context context;

	public static void Startup(Context ctx)
	{
		context = ctx;
	}
}
