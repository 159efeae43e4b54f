/*
 * Runs the per-frame housekeeping, then sleeps in 1 ms steps until about 16 ms have passed since
 * the previous frame, then flushes the canvas and advances FrameClock. The public paused flag is
 * set elsewhere and is read by FrameClock and FrameController.
 */
package normal.dk.progressivemedia.device;

import android.os.SystemClock;

import normal.dk.progressivemedia.audio.AudioManager;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.input.InputBuffers;
import normal.dk.progressivemedia.input.KeyInput;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.util.EmptyTask;

public final class FrameLimiter {
    private static long lastFrameTime;
    public static boolean paused;

    public static void waitForNextFrame() {
        EmptyTask.shutdown();
        AudioManager.refresh();
        BacklightControl.init();
        InputBuffers.clear();
        KeyInput.update();
        GameMain.update();
        long currentTime = FrameClock.now();
        // Example: if 10 ms have passed, diff is 6 and the loop stops once now + 1 reaches the
        // target, which is after about 5 ms.
        if (currentTime - lastFrameTime < 16) {
            long diff = 16 - (currentTime - lastFrameTime);
            currentTime = FrameClock.now();
            long minTime = diff + currentTime;
            while (true) {
                if (currentTime + 1 >= minTime) {
                    break;
                }
                SystemClock.sleep(1);
                currentTime = FrameClock.now();
            }
        }
        lastFrameTime = FrameClock.now();
        GraphicsCanvas.flush();
        FrameClock.tick();
    }
}
