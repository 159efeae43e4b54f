package xlarge.dk.progressivemedia.device;

//--------------------------------------------------------------------------------------------
/**
 * Game clock counting milliseconds since this class was loaded.
 *
 */
public final class Clock  {

    /**
     * Wall-clock time, so changes to the system clock move elapsedMillis forward or back.
     */
    public static long startMillis = System.currentTimeMillis();

    public static long elapsedMillis ()  {

        return System.currentTimeMillis() - startMillis;
    }
}
