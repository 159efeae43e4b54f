/*
 * Hands every caller the one shared NopLogger, whatever name is asked for.
 */
package org.slf4j.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NopLoggerFactory implements LoggerFactory
{
	@Override
	public final Logger getLogger(final String name)
	{
		return NopLogger.INSTANCE;
	}
}
