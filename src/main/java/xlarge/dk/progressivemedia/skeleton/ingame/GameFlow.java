/*
 * Sets up, runs and tears down an in-game flow. enter records the mode, raises LoginFlow.running,
 * loads a texture range, clears ArchiveReader.updateHook and checks the network. exit undoes each
 * of these four steps with the same texture range. shutdown is a per-frame step that updates
 * meters, the current game state and music playback. It then draws the background, ticks the
 * active state and throttles the frame. It moves the stage on only when GameState has nothing
 * pending or active.
 */
package xlarge.dk.progressivemedia.skeleton.ingame;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.FrameLimiter;
import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.MusicPlayer;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.util.DrawUtils;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class GameFlow {

	private static int mode = 0;
	private static StateButton button = null;

	public static void exit() {
		LoginFlow.running = false;
		TextureManager.unloadRange(1242, 11);
		ArchiveReader.updateHook = true;
	}

	public static void enter(int i) {
		mode = i;
		LoginFlow.running = true;
		TextureManager.loadRange(1242, 11);
		ArchiveReader.updateHook = false;
		// Without a connection, ask the user to enable the network
		switch (PMiPSP.getInternetState()) {
			// Only state 0 raises a widget, built from two string-table entries. Every other state
			// returns with no prompt shown.
			case 0:
				GameState.createWidgetSimple(StringTable.getString(720978), StringTable.getString(720964), null, 24, -1, true, true);
				return;
			default:
				return;
		}
	}

	public static void shutdown() {
		GameMain.updateMeters();
		GameState.updateCurrent();
		MusicPlayer.updatePlayback();
		// Both checks must be false, so the stage target stays unchanged while any widget or state
		// is still queued or running.
		if (!GameState.hasPending() && !GameState.hasActive()) {
			Stage.setTarget(2, 0);
		}
		DrawUtils.drawImageFitted(1242, 16777215, 0, 131072);
		GameState.tickActive();
		GameMain.updateTiming();
		FrameLimiter.limitFrame();
	}
}
