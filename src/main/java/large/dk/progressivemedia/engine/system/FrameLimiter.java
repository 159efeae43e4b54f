package large.dk.progressivemedia.engine.system;

import android.os.SystemClock;

import large.dk.progressivemedia.platform.audio.AudioManager;
import large.dk.progressivemedia.input.KeyState;
import large.dk.progressivemedia.input.ReservedBuffers;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.EmptyTask;
import large.dk.progressivemedia.skeleton.GameMain;

/**
 * Frame limiter: runs one frame and keeps each frame at least 16 ms long.
 */
public final class FrameLimiter {

	/**
	 * Also decides whether FrameClock pauses.
	 */
	public static boolean active;
	private static long lastFrameTime;
	
	/**
	 * Called once per frame: updates the subsystems and the game, sleeps
	 * until 16 ms have passed since the last frame, then advances the frame clock.
	 */
	public static void throttle() {		

		// Subsystem resets run before gameUpdate so the game sees fresh per-frame state.
		EmptyTask.reset();
		
		AudioManager.beginFrame();
		
		// Makes sure the backlight wake lock exists.
		Backlight.init();
		
		ReservedBuffers.reset();
    	
		KeyState.advanceFrame();
    	
    	GameMain.gameUpdate();
    	
    	long currentTime = FrameClock.getCurrentTime();

        // Example: last frame at 100 and now 105 gives a sleep of 11, so sleeping stops once the
        // time reaches 110, one ms before the end.
        if ((currentTime - lastFrameTime) < 16) {
            long sleepTime = 16 - (currentTime - lastFrameTime);
            currentTime = FrameClock.getCurrentTime();
            long endTime = currentTime + sleepTime;
            for (; currentTime + 1 < endTime; currentTime = FrameClock.getCurrentTime()) {
                SystemClock.sleep(1);
            }
        }
    	
		
    	// Taken after the sleep, so the next frame is measured from here.
    	lastFrameTime = FrameClock.getCurrentTime();
    	
    	TextRenderer.flush();
    	
		FrameClock.advance();
		
	}
}
