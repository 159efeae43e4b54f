/*
 * Drives one frame. It releases idle work, updates audio memory, input buffers, keys and game
 * logic in that order, then waits until about 16 ms have passed since the previous frame's wait
 * ended, and finally flushes graphics and advances FrameTimer.
 */
package xlarge.dk.progressivemedia.device;

import android.os.SystemClock;

import xlarge.dk.progressivemedia.lib.audio.Memory;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.input.FrameBuffers;
import xlarge.dk.progressivemedia.input.KeyInput;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.util.IdleTask;

//--------------------------------------------------------------------------------------------
/**
 * Runs one game frame and sleeps so that frames are at least 16 ms apart.
 *
 */
public final class FrameLimiter  {

    public static boolean frameLocked = false;
    private static long lastFrameTime;


    //-----------------------------------------------------------------------------------
    public static void limitFrame () {

        IdleTask.release();
        Memory.updateFrame();
        Backlight.keepScreenOn();
        FrameBuffers.clear();
        KeyInput.updateFrame();
        GameMain.updateGame();

        final long now = FrameTimer.now();

        // If the last stamp was 10 ms ago, delta is 6 and the loop sleeps in 1 ms steps. It stops
        // once the clock is within 1 ms of the deadline, so the wait can end up to 1 ms short.
        if ((now - lastFrameTime) < 16) {
            long delta = 16 - (now - lastFrameTime);
            long startTime = FrameTimer.now();
            long deadline = startTime + delta;
            while (startTime + 1 < deadline) {
                SystemClock.sleep(1);
                startTime = FrameTimer.now();
            }
        }
        // The stamp is taken after the wait, so the next frame's 16 ms count includes this frame's
        // flush and all of the next frame's update work.
        lastFrameTime = FrameTimer.now();

        Graphics.flush ();
        FrameTimer.tick();
    }

}
