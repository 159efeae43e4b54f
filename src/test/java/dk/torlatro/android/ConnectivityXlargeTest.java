/*
 * Starts the xlarge copy online and then takes the network away through Android's connectivity
 * broadcast. It checks that the copy's PMiPSP network state goes from wifi to none.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertEquals;

import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A connectivity loss, broadcast as Android does, reaches the xlarge copy's network state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ConnectivityXlargeTest
{
	@Test
	public void lossReachesTheCopysNetworkState() throws Exception
	{
		// The network must be up before the start, so that the copy starts in the wifi state.
		NetworkRequiredTest.network(true);
		Start.start("xlarge", 100);
		assertEquals(PMiPSP.INTERNETSTATE_WIFI, PMiPSP.internetState);
		// network() sends the broadcast and idles the main looper, so the state has already
		// changed when the next line reads it.
		NetworkRequiredTest.network(false);
		assertEquals(PMiPSP.INTERNETSTATE_NONE, PMiPSP.internetState);
	}
}
