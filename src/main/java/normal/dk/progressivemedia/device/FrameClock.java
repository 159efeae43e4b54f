/*
 * Tracks a smoothed per-frame time step in 16.16 fixed point that leaves out time spent paused.
 * FrameLimiter calls tick() once per frame. On the tick where FrameLimiter.paused changes, tick()
 * only calls pause() or resume() and does not measure. Otherwise it measures the milliseconds
 * since lastTime, clamps that value, and averages it with the three previous smoothed values.
 * resume() adds the length of the pause to totalPaused and resets lastTime, so the paused gap
 * never shows up as one long frame.
 */
package normal.dk.progressivemedia.device;

import normal.dk.progressivemedia.util.FixedPoint;

public final class FrameClock {
    public static boolean paused = false;
    private static long pausedAt = 0;
    private static long lastTime = 0;
    private static long totalPaused = 0;

    /**
     * 16 ms in 16.16 fixed point (16 << 16 = 1048576); it is also the default for negative deltas
     * and the floor of the clamp.
     */
    private static int frameTimeStep = Math.max(16, 16) << 16;
    private static int lastDelta = frameTimeStep;
    private static int olderDelta = frameTimeStep;
    private static int smoothedDelta = frameTimeStep;

    public static int getSmoothedDelta() {
        return smoothedDelta;
    }

    public static long getActiveTime() {
        return lastTime - totalPaused;
    }

    public static void tick() {
        if (FrameLimiter.paused && !paused) {
            pause();
        } else if (!FrameLimiter.paused && paused) {
            resume();
        } else {
            long now = ElapsedClock.elapsed();

            if (!paused) {
                long elapsed = now - totalPaused;
                // totalPaused cancels out, so this is simply now - lastTime in milliseconds.
                long deltaSince = elapsed - (lastTime - totalPaused);
                // The cast comes before the shift, so only deltas up to 32767 ms fit without
                // wrapping.
                int realDelta = (int) deltaSince << 16;

                if (realDelta < 0) {
                    realDelta = frameTimeStep;
                }

                // 98304 is 1.5 in 16.16 fixed point
                int maxDelta = FixedPoint.multiply(smoothedDelta, 98304);

                if (maxDelta < frameTimeStep) {
                    maxDelta = frameTimeStep;
                }

                // Caps a spike at 1.5 times the smoothed step: with a smoothed step of 16 ms the
                // cap is 24 ms, so a 100 ms hitch counts as 24 ms.
                if (realDelta > maxDelta) {
                    realDelta = maxDelta;
                }

                // average of the last four deltas (262144 is 4.0 in 16.16 fixed point)
                int newDelta = FixedPoint.divide(realDelta + smoothedDelta + lastDelta + olderDelta, 262144);
                // Shifts the history; steady 16 ms frames followed by one capped 24 ms frame give
                // (24+16+16+16)/4 = 18 ms.
                olderDelta = lastDelta;
                lastDelta = smoothedDelta;
                smoothedDelta = newDelta;

                // Caps the smoothed step at eight steps, which is 128 ms.
                if (newDelta > (frameTimeStep << 3)) {
                    smoothedDelta = frameTimeStep << 3;
                }
            }
            lastTime = now;
        }
    }

    private static long pauseStart = -1;

    public static void pause() {
        pausedAt = ElapsedClock.elapsed();
        paused = true;
    }

    public static void resume() {
        lastTime = ElapsedClock.elapsed();
        totalPaused += lastTime - pausedAt;
        paused = false;
    }

    public static long now() {
        return ElapsedClock.elapsed();
    }
}
