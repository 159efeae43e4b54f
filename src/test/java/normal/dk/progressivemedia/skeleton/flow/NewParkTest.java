package normal.dk.progressivemedia.skeleton.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Arrays;

import normal.dk.progressivemedia.audio.AudioManager;
import normal.dk.progressivemedia.audio.SoundEffects;
import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.skeleton.MusicPlayer;
import normal.dk.progressivemedia.skeleton.button.Player;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.ButtonMenuScreen;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.util.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.Park;

/** A new player's park on a 480x320 device: recorded on the server, shown in the HUD, played with sound and music, and loaded again on the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class NewParkTest
{
	@Test
	public void newParkIsRecordedShownAndLoadedAgain() throws Exception
	{
		Start.start("normal", 0);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1 && MenuScreen.getPage(0).getState() == 2, 600));

		// The server records the new park with its starting cash, and the HUD shows that cash.
		Park park = Start.server.parks().values().iterator().next();
		assertEquals("1", park.user.get("xpLevel"));
		int cash = Integer.parseInt(park.user.get("cash"));
		assertEquals(cash, GameProgress.getOffsetX(true));
		ButtonMenuScreen hud = (ButtonMenuScreen) MenuScreen.getPage(0);
		assertTrue(Start.framesUntil(() -> hud.scoreText.paintBack().equals(normal.dk.progressivemedia.skeleton.util.GameUtils.prefixInteger(cash, "$")), 100));
		// The park office stands and the server keeps its state.
		assertTrue(GameMap.parkOffice != null && !park.user.get("parkOfficeString").isEmpty());

		// The first quest's popup, then the tutorial's first step: its first dialog.
		Player.closePopup();
		Start.framesUntil(() -> Player.popup() != null, 300);
		assertEquals(StringTable.getString(720897), Player.title(Player.popup()));

		// Music plays: the music player has started its first track on the device's MediaPlayer.
		assertTrue(MusicPlayer.isPlaying());
		MediaPlayer[] players = Player.field(SoundEffects.class, null, "players");
		assertTrue(shadowOf(players[MusicPlayer.trackHandles[0]]).getState().compareTo(ShadowMediaPlayer.State.STARTED) >= 0);
		// 400 frames on, the music still goes from track to track: each is started again and
		// plays to its end (a completion, which only a started track reaches)
		Start.frames(400);
		int[] ends = new int[players.length];
		for (int handle : MusicPlayer.trackHandles)
		{
			players[handle].setOnCompletionListener(player -> ends[handle]++);
		}
		assertTrue(Start.framesUntil(() -> Arrays.stream(MusicPlayer.trackHandles).allMatch(handle -> ends[handle] > 0), 30));

		// A button sounds through PMAudioAPI (the mixer held, so that the short sound is still there).
		AudioManager.pause();
		Player.closePopup();
		assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 130));
		AudioManager.resume();

		// A second start against the same server loads the saved park.
		Start.controller.pause().stop().destroy();
		Start.start("normal", 0);
		// (60: LoginFlow.startGame's phase for a saved park.)
		assertTrue(Start.framesUntil(() -> FrameController.currentAction == 60 && GameConfig.getMode() == 1, 900));
		assertEquals(cash, GameProgress.getOffsetX(true));
		assertTrue(GameMap.parkOffice != null);
	}
}
