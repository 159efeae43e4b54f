/*
 * Stand-in for the publisher's framework class com.ea.EAThread.EAThread (outside code, not in this
 * repository): only the member that PMActivity calls. The real one prepares the native thread
 * support of the publisher's libraries; the native stand-ins need none.
 */
package com.ea.EAThread;

public class EAThread
{
	public static void Init()
	{
	}
}
