/*
 * Runs one frame of the loading step. It advances the load stage, and once that reports done it
 * marks the game running and sets the stage target (2, 0). It then counts the frame, draws the
 * fitted background, updates timing and throttles the frame rate.
 */
package xlarge.dk.progressivemedia.skeleton.ingame;

import xlarge.dk.progressivemedia.device.FrameLimiter;
import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.util.DrawUtils;

public final class FrameCounter {

	/**
	 * Goes up by one each update and returns to zero only through reset.
	 */
	static int frameCount = 0;

	public static void reset() {
		frameCount = 0;
	}

	public static void onPause() {
	}

	public static void update() {
		if (GameMain.advanceLoadStage()) {
			GameMain.running = true;
			Stage.setTarget(2, 0);
		}
		frameCount++;
		DrawUtils.drawImageFitted(1242, 16777215, 0, 131072);
		GameMain.updateTiming();
		FrameLimiter.limitFrame();
	}
}
