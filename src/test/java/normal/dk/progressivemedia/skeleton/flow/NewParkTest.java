/*
 * Runs a first session on a fresh server and checks each layer in turn against the park the server
 * recorded. The HUD is compared with the server's record, then the popups are followed into the
 * tutorial. Music and button sound go through the Robolectric MediaPlayer shadows. Last comes the
 * order of two script saves on the task queue. The steps share the one park and the game's static
 * state, so their order matters: audio is checked once the popups are cleared, and the manual
 * saves start only after the game's own queue is empty.
 */
package normal.dk.progressivemedia.skeleton.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import normal.dk.progressivemedia.audio.AudioManager;
import normal.dk.progressivemedia.audio.SoundEffects;
import normal.dk.progressivemedia.skeleton.MusicPlayer;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.SaveScriptJob;
import normal.dk.progressivemedia.skeleton.button.Player;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.ButtonMenuScreen;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.Park;

/** A new player's park on a 480x320 device: recorded on the server, shown in the HUD, played with sound and music, its scripts saved (ParkBuildTest loads a park again). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class NewParkTest
{
	@Test
	public void newParkIsRecordedShownAndPlayed() throws Exception
	{
		Start.start("normal", 0);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1 && MenuScreen.getPage(0).getState() == 2, 600));

		// The server records the new park with its starting cash, and the HUD shows that cash.
		Park park = Start.server.parks().values().iterator().next();
		assertEquals("1", park.user.get("xpLevel"));
		int cash = Integer.parseInt(park.user.get("cash"));
		// The game's cash must match the server's before the HUD text is checked.
		assertEquals(cash, GameProgress.getCash(true));
		ButtonMenuScreen hud = (ButtonMenuScreen) MenuScreen.getPage(0);
		// The HUD text is polled because it may update on a later frame than the cash value.
		assertTrue(Start.framesUntil(() -> hud.scoreText.getText().equals(normal.dk.progressivemedia.skeleton.util.GameUtils.prefixInteger(cash, "$")), 100));
		// The park office stands and the server keeps its state.
		assertTrue(GameMap.parkOffice != null && !park.user.get("parkOfficeString").isEmpty());

		// The started quests' popups, then the tutorial's first step: its first dialog.
		String first = StringTable.getString(720897);
		// At most three popups are closed. The loop stops early once the popup on screen carries
		// the tutorial's title. A popup that fails to appear within 300 frames also ends it,
		// leaving the assert below to fail.
		for (int i = 0; i < 3 && Start.framesUntil(() -> Player.popup() != null, 300) && !first.equals(Player.title(Player.popup())); i++)
		{
			Player.closePopup();
		}
		assertEquals(first, Player.title(Player.popup()));

		// Music plays: the music player has started its first track on the device's MediaPlayer.
		assertTrue(MusicPlayer.isPlaying());
		// The players are read from SoundEffects' static field and indexed by the handles
		// MusicPlayer holds.
		MediaPlayer[] players = Player.field(SoundEffects.class, null, "players");
		// compareTo >= 0 accepts STARTED and any state after it in the shadow's enum order, so a
		// track that has already moved on still passes.
		assertTrue(shadowOf(players[MusicPlayer.trackHandles[0]]).getState().compareTo(ShadowMediaPlayer.State.STARTED) >= 0);
		// The playing track reports a playback error (the player as a device's, which refuses a
		// call in a wrong state): it is reset and prepared on its source again, and below it is
		// started again and plays to its end like the others
		shadowOf(players[MusicPlayer.trackHandles[0]]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(players[MusicPlayer.trackHandles[0]]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// 400 frames on, the music still goes from track to track: each is started again and
		// plays to its end (a completion, which only a started track reaches)
		Start.frames(400);
		// Sized to the whole player array so that a track handle indexes it directly.
		int[] ends = new int[players.length];
		for (int handle : MusicPlayer.trackHandles)
		{
			// The listeners are set only after the 400 frames, so only completions from here on
			// are counted; any completion listener set earlier on these players is replaced.
			players[handle].setOnCompletionListener(player -> ends[handle]++);
		}
		// Every track must complete at least once within 30 frames for the music to count as going
		// from track to track.
		assertTrue(Start.framesUntil(() -> Arrays.stream(MusicPlayer.trackHandles).allMatch(handle -> ends[handle] > 0), 30));

		// A button sounds through PMAudioAPI (the mixer held, so that the short sound is still there).
		AudioManager.pause();
		Player.closePopup();
		// The button's sound must be playing while the mixer is held, or it would already have
		// ended.
		assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 130));
		AudioManager.resume();

		// The park's scripts are saved while an earlier save (of no scripts) is still on its way:
		// the newer save is sent after it, and the server ends with the park's scripts.
		assertTrue(Start.framesUntil(() -> TaskQueue.getQueueSize() == 0, 300));
		// Each saved script is a list of parts joined with ';', so the before and after lists
		// compare as plain strings.
		List<String> scripts = park.savedScripts.stream().map(script -> String.join(";", script)).collect(Collectors.toList());
		assertFalse(scripts.isEmpty());
		// Verifier 1 with empty text is the older save; one processQueue call sends it before the
		// newer save is queued.
		save("", 1);
		TaskQueue.processQueue();
		// The newer text is each joined script followed by '#', all concatenated, e.g. scripts
		// "a;b" and "c" give "a;b#c#".
		save(scripts.stream().map(script -> script + "#").collect(Collectors.joining()), 2);
		// The queue is pumped by hand up to 1000 times with a 10 ms sleep, about ten seconds, and
		// stops once it is empty.
		for (int i = 0; i < 1000 && TaskQueue.getQueueSize() > 0; i++)
		{
			TaskQueue.processQueue();
			Thread.sleep(10);
		}
		assertEquals(0, TaskQueue.getQueueSize());
		// The server must end with the same scripts as before the two saves, which only holds if
		// the newer save is applied after the empty one.
		assertEquals(scripts, park.savedScripts.stream().map(script -> String.join(";", script)).collect(Collectors.toList()));
	}

	/** Queues a save of the script text as the game's ScriptQueue.saveIfChanged does. */
	private static void save(String text, int verifier)
	{
		StringResult result = new StringResult();
		SaveScriptJob job = new SaveScriptJob(TaskQueue.getSession(), text, verifier);
		// The same job is registered as the result's callback and passed with the message.
		result.setCallback(job);
		TaskQueue.sendMessageWithForce("SaveScriptState", result, job, true);
	}
}
