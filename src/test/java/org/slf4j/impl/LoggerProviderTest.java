/*
 * Logs through a factory from LoggerProvider and reads the results back from Robolectric's
 * ShadowLog by tag. Levels map to android.util.Log priorities, names become tags, and long names
 * are shortened.
 */
package org.slf4j.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerProviderTest
{
	private final LoggerFactory factory = LoggerProvider.getInstance().getLoggerFactory();

	@Test
	public void logsEachLevelThroughAndroidLogUnderItsName()
	{
		final Logger log = factory.getLogger("ParkLoader");
		final Throwable cause = new IllegalStateException("no pack");
		log.trace("t");
		log.debug("d", cause);
		log.warn("w");
		log.error("e");

		final List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("ParkLoader");
		assertEquals(4, items.size());
		// trace maps to VERBOSE, and a throwable given to debug is passed on unchanged.
		assertEquals(Log.VERBOSE, items.get(0).type);
		assertEquals(Log.DEBUG, items.get(1).type);
		assertSame(cause, items.get(1).throwable);
		assertEquals(Log.WARN, items.get(2).type);
		assertEquals(Log.ERROR, items.get(3).type);
		assertEquals("e", items.get(3).msg);
	}

	@Test
	public void abbreviatesLongNamesToAnAndroidTagAndReportsItOnce()
	{
		final Logger log = factory.getLogger("com.example.network.Downloader");
		log.warn("slow");
		// A second request for the same name returns the cached logger.
		assertSame(log, factory.getLogger("com.example.network.Downloader"));

		// Each package part is cut to its first letter plus a star and the class name is kept; the
		// factory reports the shortening once, at INFO, though the name was requested twice.
		assertEquals(1, ShadowLog.getLogsForTag("c*.e*.n*.Downloader").size());
		final List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("AndroidLoggerFactory");
		assertEquals(1, reports.size());
		assertEquals(Log.INFO, reports.get(0).type);
	}

	@Test
	public void cutsANameStillTooLongTo22CharsAndAStar()
	{
		factory.getLogger("a.VeryLongClassNameOfTheParkEngine").error("x");

		// The single-letter package a is unchanged, yet the 34-character name is still too long,
		// so the first 22 characters are kept and a star is added, 23 in all.
		assertEquals(1, ShadowLog.getLogsForTag("a.VeryLongClassNameOfT*").size());
	}
}
