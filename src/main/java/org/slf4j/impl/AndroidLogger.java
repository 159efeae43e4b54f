/*
 * Logger that sends each level to android.util.Log under the tag given at construction: trace goes
 * to verbose, debug to debug, and warn and error to their own levels.
 */
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.base.AbstractLogger;

public final class AndroidLogger extends AbstractLogger
{
	AndroidLogger(final String name)
	{
		this.name = name;
	}

	@Override
	public final void trace(final String text)
	{
		Log.v(name, text);
	}

	@Override
	public final void debug(final String text, final Throwable th)
	{
		Log.d(name, text, th);
	}

	@Override
	public final void debug(final String text)
	{
		Log.d(name, text);
	}

	@Override
	public final void warn(final String text)
	{
		Log.w(name, text);
	}

	@Override
	public final void error(final String text)
	{
		Log.e(name, text);
	}
}
