/*
 * Plays the park's menus, sounds, music, store and an ad reward on one start, checking the results
 * in the game's static audio, HUD and store state and in the server's park map. The music is
 * checked with musicPlays, which scans MusicPlayer's track handles. It must survive a playback
 * error raised on a shadowed MediaPlayer. The currency property is set before Start.start, so the
 * reward of 5 is waiting when the pause and resume at the end bring it in.
 */
package xlarge.dk.progressivemedia.skeleton.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.SleepingClock;
import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.Config;

import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.lib.audio.Memory;
import xlarge.dk.progressivemedia.lib.audio.SoundPlayers;
import xlarge.dk.progressivemedia.skeleton.MusicPlayer;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.StoreItemWidget;
import xlarge.dk.progressivemedia.skeleton.actions.StoreScreen;
import xlarge.dk.progressivemedia.skeleton.invite.MenuScreen;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.Node;
import xlarge.dk.progressivemedia.skeleton.widget.Taps;
import xlarge.dk.progressivemedia.util.StringTable;

/**
 * The park's menus on a 1280x800 device, tapped as a player does: the options with the volume,
 * legal, about and credits pages; the button sounds and the music; the store; and an ad reward
 * that comes while the player is in the park.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class, SleepingClock.class})
public class ParkMenusTest
{
	private static boolean musicPlays()
	{
		// trackHandles may still be null, so an empty array stands in; negative handles are
		// skipped and never asked about.
		for (int track : MusicPlayer.trackHandles != null ? MusicPlayer.trackHandles : new int[0])
		{
			if (track >= 0 && SoundPlayers.isPlaying(track)) return true;
		}
		return false;
	}

	@Test
	public void menusSoundsMusicStoreAndAdReward() throws Exception
	{
		// the ad network's currency server holds a reward for the player (an offer completed)
		System.setProperty("currency.balance", "5");
		Start.start("xlarge", 0);
		assertTrue(Start.framesUntil(ParkMenusTest::musicPlays, 300));
		Taps.enterPark();
		server.Park park = Start.server.parks().values().iterator().next();
		Taps.closeDialogs();

		// the music goes on in the park, one track after the other
		Start.frames(400);
		assertTrue(Start.framesUntil(ParkMenusTest::musicPlays, 100));
		// a track whose player reports a playback error is set up again and the music goes on (the
		// player acts as a device's: a call in a wrong state throws, as prepare does when idle)
		MediaPlayer failed = null;
		// The private players array is read by reflection; the last player found playing is the
		// one made to fail.
		for (MediaPlayer player : (MediaPlayer[]) Taps.staticField(SoundPlayers.class, "players"))
			if (player != null && player.isPlaying()) failed = player;
		assertNotNull(failed);
		// EMULATE makes calls in a wrong state throw, so recovery must set the player up again
		// rather than just call start.
		Shadows.shadowOf(failed).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		Shadows.shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(Start.framesUntil(ParkMenusTest::musicPlays, 100));

		// a button plays its sounds through PMAudioAPI (the mixer held, so they stay queued there)
		Memory.pause();
		Taps.tapPage(0, 6);
		// Both sounds, 130 and 131, must be queued in PMAudioAPI by the one tap.
		assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 130));
		assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 131));
		Memory.resume();

		// options: the volume page turns both levels a step up, and leaving it saves them
		assertTrue(Taps.pageShown(3));
		Taps.tapPage(3, 2);
		assertTrue(Taps.pageShown(15));
		Taps.tapPage(15, 3);
		Taps.tapPage(15, 4);
		Taps.tapPage(15, 1);
		// After the two step-ups, both volumes must be stored on the server as "131".
		assertTrue(Start.framesUntil(() -> "131".equals(park.user.get("musicVolume")) && "131".equals(park.user.get("sfxVolume")), 100));
		// legal, and from it about and credits, each back to the one before; then the options close
		assertTrue(Taps.pageShown(3));
		Taps.tapPage(3, 4);
		assertTrue(Taps.pageShown(12));
		// the legal page's scroll panel, placed below the title, draws its lowest buttons too
		Start.frames(5);
		// Five frames let the scroll panel lay out; its button 7 must then be visible.
		assertTrue(Taps.find(GameHud.getPage(12), 7).isVisible());
		Taps.tapPage(12, 2);
		assertTrue(Taps.pageShown(13));
		Taps.tapPage(13, 1);
		assertTrue(Taps.pageShown(12));
		Taps.tapPage(12, 7);
		assertTrue(Taps.pageShown(11));
		Taps.tapPage(11, 1);
		assertTrue(Taps.pageShown(12));
		Taps.tapPage(12, 1);
		assertTrue(Taps.pageShown(3));
		Taps.tapPage(3, 5);
		assertTrue(Taps.pageShown(0));
		assertEquals(1, ParkSession.getState());

		// the store lists the store's items; buying one with real money is refused
		Taps.tap(((MenuScreen) GameHud.getPage(0)).getMoreButton);
		// State 14 is the store.
		assertEquals(14, ParkSession.getState());
		FlowScroller items = (FlowScroller) Taps.staticField(StoreScreen.class, "itemList");
		// The store's three items arrive over later frames, hence the poll.
		assertTrue(Start.framesUntil(() -> items.getItemCount() == 3, 60));
		assertEquals("Small pack", ((StoreItemWidget) items.getItem(0)).item.title);
		assertEquals("Large pack", ((StoreItemWidget) items.getItem(2)).item.title);
		Taps.tap(Taps.find((Node) items.getItem(0), 1));
		assertTrue(Start.framesUntil(() -> Taps.dialog() != null, 60));
		// The refusal shows string table entry 2228226 as the dialog's text.
		assertEquals(StringTable.getString(2228226), Taps.dialogField(Taps.dialog(), "text"));
		Taps.closeDialog();
		// The refused buy leaves the server's tickets at "10" and its cash at "5000".
		assertEquals("10", park.user.get("superTickets"));
		assertEquals("5000", park.user.get("cash"));
		// Button 0 of the store's root panel closes it, back to state 1 with the HUD's page 0.
		Taps.tap(Taps.find((Node) Taps.staticField(StoreScreen.class, "rootPanel"), 0));
		assertEquals(1, ParkSession.getState());
		assertNotNull(GameHud.getPage(0));

		// back from the ad (the app paused and resumed), the reward reaches the server in the park
		Start.controller.pause();
		Start.frames(5);
		Start.controller.resume();
		// 10 tickets plus the reward's 5 from currency.balance give "15".
		assertTrue(Start.framesUntil(() -> "15".equals(park.user.get("superTickets")), 200));
		assertEquals(0, Stage.currentStage);
	}
}
