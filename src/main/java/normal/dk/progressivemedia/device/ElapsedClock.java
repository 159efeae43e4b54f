/*
 * Reports wall-clock milliseconds since this class was first initialized.
 */
package normal.dk.progressivemedia.device;

public final class ElapsedClock {
    public static long startTime = System.currentTimeMillis();

    public static long elapsed() {
        return System.currentTimeMillis() - startTime;
    }
}
