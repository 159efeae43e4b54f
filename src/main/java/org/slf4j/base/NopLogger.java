/*
 * Implements a logger whose overridden level methods have empty bodies, so those calls produce no
 * output.
 */
package org.slf4j.base;

/**
 * Discards every message. Callers share INSTANCE rather than creating new ones.
 */
public final class NopLogger extends AbstractLogger
{
	public static final NopLogger INSTANCE = new NopLogger();

	/**
	 * The class is final, so protected only permits construction from within this package.
	 */
	protected NopLogger()
	{
	}

	@Override
	public final String getName()
	{
		// Fixed, so it never reflects the name requested from a factory.
		return "NOP";
	}

	@Override
	public final void trace(final String text)
	{
	}

	@Override
	public final void debug(final String text, final Throwable th)
	{
	}

	@Override
	public final void debug(final String text)
	{
	}

	@Override
	public final void warn(final String text)
	{
	}

	@Override
	public final void error(final String text)
	{
	}
}
