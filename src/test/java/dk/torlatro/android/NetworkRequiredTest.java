/*
 * Drives the normal copy through a network outage. network() changes ConnectivityManager's active
 * network and broadcasts the change as Android does, and click() presses a dialog button and draws
 * frames. The test starts offline, retries while still offline and then online, loses the network
 * mid-game, and quits from the dialog.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The game needs the network (normal group): started offline it waits behind the "Internet
 * Required" dialog, Retry with the network back lets it go on, a connectivity change reaches the
 * copy's network state, and Quit finishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class NetworkRequiredTest
{
	// The application context whose connectivity service and broadcasts the copies use.
	static final Context APP = RuntimeEnvironment.getApplication();

	/** The device's network changes as Android tells it: the connectivity state, then its broadcast. */
	static void network(boolean up)
	{
		// A connected wifi network, used when the network is up.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// A null active network means offline to anything that asks ConnectivityManager.
		shadowOf((ConnectivityManager) APP.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up ? wifi : null);
		APP.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the broadcast receivers now, so the copy's state has changed before network()
		// returns.
		ShadowLooper.idleMainLooper();
	}

	static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// The button's effect is handled during drawing, so two frames are drawn before the caller
		// checks.
		Start.frames(2);
	}

	@Test
	public void waitsForTheNetworkThenGoesOnOrQuits() throws Exception
	{
		network(false);
		PMActivity activity = Start.start("normal", 100).get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Internet Required", shadowOf(dialog).getTitle().toString());
		assertTrue(PMActivity.isGamePaused());
		// The init stages stay behind the dialog while there is no network.
		assertFalse(GameMain.gameRunning); // its init stages wait

		click(dialog, AlertDialog.BUTTON_POSITIVE); // Retry, still offline: the dialog stays
		assertTrue(dialog.isShowing());
		assertTrue(PMActivity.isGamePaused());

		network(true);
		click(dialog, AlertDialog.BUTTON_POSITIVE); // Retry, online
		assertFalse(dialog.isShowing());
		// Going on clears the game's pause and shows the surface again.
		assertFalse(PMActivity.isGamePaused());
		assertEquals(View.VISIBLE, activity.mGLSurfaceView.getVisibility());
		assertTrue(Start.framesUntil(() -> GameMain.gameRunning, 300));
		assertEquals(PMiPSP.INTERNETSTATE_WIFI, PMiPSP.getInternetState());

		network(false);
		assertEquals(PMiPSP.INTERNETSTATE_NONE, PMiPSP.getInternetState());

		// Pausing and resuming while offline brings the same dialog back.
		Start.controller.pause().resume(); // back to the game, still offline
		Start.frames(2);
		assertTrue(dialog.isShowing());
		click(dialog, AlertDialog.BUTTON_NEGATIVE); // Quit
		assertTrue(activity.isFinishing());
	}
}
