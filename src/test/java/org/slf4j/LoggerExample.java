/*
 * Gets a logger from LoggerProvider's factory and logs one debug and one warning line through
 * android.util.Log.
 */
package org.slf4j;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.impl.LoggerProvider;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** README example: a logger from the provider writes to android.util.Log (shown on stdout). */
@RunWith(RobolectricTestRunner.class)
public class LoggerExample
{
	@Test
	public void run()
	{
		// Robolectric's ShadowLog echoes every log call to this stream.
		ShadowLog.stream = System.out;

		Logger log = LoggerProvider.getInstance().getLoggerFactory().getLogger("com.example.park.RideLoader");
		log.debug("loading rides");
		log.warn("ride pack missing, using defaults");
	}
}
