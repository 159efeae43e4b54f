/*
 * Keeps a running frame step in 16.16 fixed point, where 1 ms equals 65536. tick() measures the
 * time since the last tick, clamps it, and averages it with the three previous steps. While
 * FrameLimiter.frameLocked holds, start() and stop() bracket the interval. That time is added to
 * accumulatedTime, and no step is measured during it.
 */
package xlarge.dk.progressivemedia.device;

import xlarge.dk.progressivemedia.util.FixedMath;

/**
 * Measures a smoothed frame step in 16.16 fixed point, leaving out time spent paused.
 */
public final class FrameTimer {

    /**
     * True between start() and stop(), while frames are locked.
     */
    public static boolean running = false;

    private static int minStep;
    private static int prevStep;
    private static int currentStep;
    private static int olderStep;
    /**
     * startTime marks where the current locked interval began. accumulatedTime is the sum of every
     * finished locked interval, which getElapsed subtracts from lastTime.
     */
    private static long startTime = 0;
    private static long lastTime = 0;
    private static long accumulatedTime = 0;
    private static long marker = -1;

    public static int getStep ()  {
        return currentStep;
    }

    public static long getElapsed ()  {
        return lastTime - accumulatedTime;
    }

    /**
     * Advances frametimer with current platform time. Safe to call regardless of running state.
     */
    public static void tick () {

        if (FrameLimiter.frameLocked && !running)
            start();
        else if (!FrameLimiter.frameLocked && running)
            stop();
        else  {
            long now = Clock.elapsedMillis();

            if (!running) {
                long delta = lastTime - accumulatedTime;
                // delta cancels accumulatedTime, so val is just now - lastTime in 16.16. For
                // example, 20 ms gives 1310720.
                int val = ((int)(now - accumulatedTime - delta)) << 16;

                // A negative value falls back to minStep.
                if (val < 0)
                    val = minStep;

                // 98304 is 1.5 and 262144 is 4.0 in 16.16 fixed point
                final int maxStep = FixedMath.multiply(currentStep, 98304);
                // Caps the new sample at 1.5 times the current step, but never below minStep. With
                // a current step of 16 ms the cap is 24 ms, so a 20 ms sample passes unchanged.
                final int appStep = Math.min(val, Math.max(maxStep, minStep));

                // Averages four steps. Continuing the example, (20 + 16 + 16 + 16) / 4 gives 17
                // ms.
                val = FixedMath.divide(appStep + currentStep + prevStep + olderStep, 262144);
                olderStep = prevStep;
                prevStep = currentStep;
                currentStep = val;

                // The smoothed step never exceeds 8 * minStep, which is 128 ms.
                if (currentStep > minStep * 8)
                    currentStep = minStep * 8;
            }

            lastTime  = now;
        }
    }
    public static void start () {

        startTime = Clock.elapsedMillis();
        running = true;
    }

    public static void stop () {

        lastTime = Clock.elapsedMillis();
        accumulatedTime += (lastTime - startTime);
        running = false;
    }

    static {

        // minStep is 16 ms in 16.16, which is 1048576. All three history steps start there, so the
        // first averages begin flat.
        minStep = Math.max(16, 16) << 16;
        prevStep = minStep;
        olderStep = minStep;
        currentStep = minStep;
    }



    public static long now ()  {
        return Clock.elapsedMillis();
    }
}
