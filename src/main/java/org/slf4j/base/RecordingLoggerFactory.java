/*
 * Records each requested logger name in order, duplicates included, yet returns
 * NopLogger.INSTANCE; snapshotNames copies the list under the same lock that getLogger uses.
 */
package org.slf4j.base;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordingLoggerFactory implements LoggerFactory
{
	final List names = new ArrayList();

	public final List snapshotNames()
	{
		final List snapshot = new ArrayList();
		synchronized (names)
		{
			snapshot.addAll(names);
		}
		return snapshot;
	}

	@Override
	public final Logger getLogger(final String name)
	{
		synchronized (names)
		{
			names.add(name);
		}
		return NopLogger.INSTANCE;
	}
}
