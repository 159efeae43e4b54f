/*
 * Runs one step of a frame loop: advance() checks GameMain's init stage, counts the frame in a
 * shared static counter, draws an image, updates timers and waits for the next frame; reset()
 * zeroes that counter.
 */
package normal.dk.progressivemedia.skeleton.flow;

import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.device.FrameLimiter;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.util.DrawUtils;

public final class FrameCounter {

    static int counter = 0;

    public static void reset() {
        counter = 0;
    }

    public static void onIdle() {
    }

    public static void advance() {
        // Once the init stage reports done, the game is flagged running and FrameController moves
        // to state 2, but this frame is still counted, drawn and timed.
        if (GameMain.advanceInitStage()) {
            GameMain.gameRunning = true;
            FrameController.setState(2, 0);
        }

        ++counter;
        DrawUtils.drawScaledImage(1242, 16777215, 0, 131072);
        GameMain.updateTimers();
        FrameLimiter.waitForNextFrame();
    }
}
