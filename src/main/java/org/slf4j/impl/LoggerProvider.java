/*
 * Process-wide singleton holding one AndroidLoggerFactory, so every getLoggerFactory call returns
 * the same factory and therefore the same cached logger for each tag.
 */
package org.slf4j.impl;

import org.slf4j.LoggerFactory;

public final class LoggerProvider
{
	private static final LoggerProvider INSTANCE = new LoggerProvider();

	public static String version = "1.6";

	private static final String className = AndroidLoggerFactory.class.getName();

	private final LoggerFactory factory = new AndroidLoggerFactory();

	private LoggerProvider()
	{
	}

	public static final LoggerProvider getInstance()
	{
		return INSTANCE;
	}

	public final LoggerFactory getLoggerFactory()
	{
		return factory;
	}
}
