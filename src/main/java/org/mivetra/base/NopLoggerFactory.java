package org.mivetra.base;

import org.mivetra.Logger;
import org.mivetra.LoggerFactory;

public final class NopLoggerFactory implements LoggerFactory
{
	@Override
	public final Logger getLogger(final String name)
	{
		// Returns the same shared instance for every name.
		return NopLogger.INSTANCE;
	}
}
