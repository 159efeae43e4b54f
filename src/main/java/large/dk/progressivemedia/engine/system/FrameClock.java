package large.dk.progressivemedia.engine.system;

import large.dk.progressivemedia.util.FixedMath;

/**
 * Frame clock; frame times are kept in 16.16 fixed point milliseconds.
 */
public final class FrameClock {
	
	public static boolean paused = false;
	private static long pauseStartTime = 0;
	private static long lastTime = 0;
	private static long totalPaused = 0;
	
	/**
	 * 16 ms in 16.16, which is 1048576.
	 */
	private static int defaultFrameTime = Math.max(16,16) << 16;
	private static int previousFrameTime = defaultFrameTime;
	private static int olderFrameTime = defaultFrameTime;
	private static int frameTime = defaultFrameTime;
	
	private static long lastSampleTime = -1;

	public static int getFrameTime() {
		return frameTime;
	}
	
	public static long getActiveTime() {
		return lastTime - totalPaused;
	}

	/**
	 * Called once per frame. Pauses or resumes the clock to follow
	 * FrameLimiter.active; otherwise smooths the frame time.
	 * 
	 * The time of the last frame is capped at 1.5 times the current frame time
	 * (but at least the default) and averaged with the three previous values.
	 * The result is capped at 8 times the default frame time.
	 */
	public static void advance() {
		// A pause or resume step skips smoothing for that frame.
		if(FrameLimiter.active && !paused) {
			pause();
			return;
		}
		
		if(!FrameLimiter.active && paused) {
			resume();
			return;
		}
		
        long currentTime = ElapsedClock.elapsedMillis();
        if (!paused) {
        	long activeTime = lastTime - totalPaused;
            // The raw time is current minus last. The int cast comes before the shift, so very
            // long gaps overflow and fall back to the default.
            int currentFrameTime = (int) (currentTime - totalPaused - activeTime) << 16;
            if (currentFrameTime < 0) {
            	currentFrameTime = defaultFrameTime;
            }
        	
			// 98304 is 1.5 in 16.16.
			int maxFrameTime = FixedMath.multiply(frameTime, 98304);
			if (maxFrameTime < defaultFrameTime) {
				maxFrameTime = defaultFrameTime;
			}
			// 262144 is 4.0, so this averages four values. Example: a raw time of 40 ms with a
			// current time of 16 ms is capped at 24, giving (24+16+16+16)/4 = 18 ms.
			int smoothed = FixedMath.divide((currentFrameTime > maxFrameTime ? maxFrameTime : currentFrameTime) + frameTime + previousFrameTime + olderFrameTime, 262144);
            olderFrameTime = previousFrameTime;
            previousFrameTime = frameTime;
            frameTime = smoothed;
            // Caps the result at 8 times the default, 128 ms.
            if(smoothed > defaultFrameTime << 3) frameTime = defaultFrameTime << 3;
        }
        lastTime = currentTime;
    }
	
	public static void pause() {
        pauseStartTime = getCurrentTime();
		paused = true;
	}
	
	public static void resume() {
        // Setting lastTime here keeps the paused interval out of the next frame's time.
        totalPaused = (lastTime = getCurrentTime()) - pauseStartTime + totalPaused;
		paused = false;
	}

	public static long getCurrentTime() {
		return ElapsedClock.elapsedMillis();
	}
	
}
