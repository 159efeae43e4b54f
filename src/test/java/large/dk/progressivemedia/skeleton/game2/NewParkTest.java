/*
 * Starts the game once on a fresh server and walks a new player through it in one long test. It
 * covers the park the server records, the tutorial's dialogs, and the music player's track changes
 * and error handling on shadowed MediaPlayers. It also covers the offer-wall balance picked up on
 * resume, a HUD sound, the volume page's write to the server, and the legal and credits pages.
 * Finally it makes a request fail once the server is stopped. Each step waits with
 * Start.framesUntil, which runs frames until its condition holds or the frame count runs out, so
 * every step depends on the state the previous ones left.
 */
package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.List;

import large.dk.progressivemedia.platform.audio.AudioManager;
import large.dk.progressivemedia.platform.audio.MediaPool;
import large.dk.progressivemedia.skeleton.MusicPlayer;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.button.Taps;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialogs.ErrorDialog;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.menu.MainMenuScreen;
import large.dk.progressivemedia.skeleton.menu.PlayScreen;
import large.dk.progressivemedia.util.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.Park;

/** A new player's park on an 800x480 device: recorded on the server, played from the HUD. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class NewParkTest
{
	@Test
	public void newPark() throws Exception
	{
		// Set before the start; this 5 is the amount that the tickets check after the resume
		// expects to see added.
		System.setProperty("currency.balance", "5");
		Start.start("large", 0);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600));

		// The server records the new park with its starting cash, and the HUD shows that cash.
		Park park = Start.server.parks().values().iterator().next();
		assertEquals("1", park.user.get("xpLevel"));
		assertEquals(CommonUtils.formatIntWithPrefix(Integer.parseInt(park.user.get("cash")), "$"),
				((MainMenuScreen) GameScreen.panelAt(0)).countText.getText());

		// The first quest starts the tutorial, whose steps are dialogs; the staff quest starts too.
		assertEquals("1", park.quests.get("1"));
		// Each returned entry is a closed dialog's two strings joined with "|", the same form as
		// the expected entry below. The list is also used as the failure message, so a miss shows
		// which dialogs were seen.
		List<String> dialogs = Taps.closeDialogsUntil(Taps::scriptsDone, 600);
		assertTrue(dialogs.toString(), dialogs.contains(StringTable.getString(720897) + "|" + StringTable.getString(720896)));
		assertEquals("1", park.quests.get("2"));

		// Music plays: the music player has started its tracks on the device's MediaPlayer.
		assertTrue(MusicPlayer.isPlaying());
		// A null instance reads the static field: the pool's MediaPlayers, indexed by the music
		// player's track handles.
		MediaPlayer[] players = Taps.field(MediaPool.class, null, "players");
		// A state other than PREPARED means the track's player has gone on past being prepared.
		assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players[MusicPlayer.trackHandles[0]]).getState());
		// When a track ends, the music goes on with the next one.
		int track = Taps.field(MusicPlayer.class, null, "currentIndex");
		assertTrue(Start.framesUntil(() -> Taps.<Integer>field(MusicPlayer.class, null, "currentIndex") != track, 400));
		// The playing track reports a playback error (the player as a device's, which refuses a call
		// in a wrong state): it is set up on its source again, and the music goes on with the next.
		int failed = Taps.field(MusicPlayer.class, null, "currentIndex");
		// EMULATE makes the shadow reject calls made in a wrong state, as a device's player does,
		// so the recovery after the error is exercised against that behaviour.
		shadowOf(players[MusicPlayer.trackHandles[failed]]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(players[MusicPlayer.trackHandles[failed]]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(Start.framesUntil(() -> Taps.<Integer>field(MusicPlayer.class, null, "currentIndex") != failed, 400));

		// Ad currency earned away from the game (an offer wall) reaches the server when the player is back.
		String tickets = park.user.get("superTickets");
		Start.controller.pause().resume();
		// For example, 40 tickets before the pause must read 45 after it, the 5 coming from
		// currency.balance.
		assertTrue(Start.framesUntil(() -> Integer.parseInt(park.user.get("superTickets")) == Integer.parseInt(tickets) + 5, 300));

		// A HUD button sounds through PMAudioAPI (the mixer held so that the short sound is still there).
		MainMenuScreen hud = (MainMenuScreen) GameScreen.panelAt(0);
		// Paused so the short button sound is still listed as playing when the check below runs;
		// resumed right after so the music goes on.
		AudioManager.thread.pausePlayback();
		Taps.tap(Taps.button(Taps.<SceneNode>field(PlayScreen.class, hud, "rightLayer"), 6));
		assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 130));
		AudioManager.thread.resumePlayback();

		// The options' volume page: the music volume set there reaches the server when the page closes.
		Taps.tap(Taps.button(Taps.page(3), 2));
		SceneNode volume = Taps.page(15);
		Taps.tap(Taps.button(volume, 4));
		Taps.tap(Taps.button(volume, 1));
		assertTrue(Start.framesUntil(() -> String.valueOf(Progression.shieldLimit).equals(park.user.get("musicVolume")), 100));
		assertNotEquals("80", park.user.get("musicVolume"));

		// The legal page's list, dragged up as a player does, shows its last entry, the credits,
		// which opens the credits page; each page's return button goes back.
		Taps.tap(Taps.button(Taps.page(3), 4));
		SceneNode legal = Taps.page(12);
		Button first = Taps.button(legal, 2), sixth = Taps.button(legal, 6);
		// Drags at the first button's X from the sixth button's height up to the first's,
		// scrolling the list by the distance between the two so the seventh button comes into
		// view.
		Taps.drag(first.getAbsoluteX(), sixth.getAbsoluteY(), first.getAbsoluteX(), first.getAbsoluteY());
		// waitStill waits until the button stops moving with the scrolling list before it is
		// tapped.
		Taps.tap(Taps.waitStill(() -> Taps.button(legal, 7)));
		Taps.tap(Taps.button(Taps.page(11), 1));
		Taps.tap(Taps.button(Taps.page(12), 1));

		// With the server out of reach, the next request fails: an error message shows, with text,
		// and closes at its button, and the game leaves the park for the front end.
		Start.server.stop();
		Taps.tap(Taps.button(Taps.page(3), 2));
		volume = Taps.page(15);
		Taps.tap(Taps.button(volume, 4));
		Taps.tap(Taps.button(volume, 1));
		assertTrue(Start.framesUntil(() -> DialogQueue.hasCurrent(), 100));
		DialogView error = Taps.field(DialogQueue.class, null, "current");
		assertTrue(error instanceof ErrorDialog);
		// The body is two table strings joined with ". ".
		assertEquals(StringTable.getString(721018) + ". " + StringTable.getString(720982), Taps.field(DialogView.class, error, "bodyText"));
		Taps.tapPrimary(error);
		assertTrue(Start.framesUntil(() -> Taps.field(DialogQueue.class, null, "current") != error, 30));
		assertTrue(Start.framesUntil(() -> StateMachine.currentState == 2, 300));
	}
}
