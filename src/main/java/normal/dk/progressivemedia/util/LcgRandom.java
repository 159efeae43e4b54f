/*
 * Generates pseudo-random numbers from one shared 48-bit linear congruential state, using the
 * multiplier and increment of java.util.Random.
 */
package normal.dk.progressivemedia.util;

public final class LcgRandom
{

    public LcgRandom()
    {
    }

    public static final int nextByte()
    {
        // Keeps the top 8 of the 48 state bits, giving a value from 0 to 255.
        return (int)((seed = (seed * 25214903917L + 11L) & 0xffffffffffffL) >>> 40);
    }

    public static final int nextShort()
    {
        // Keeps the top 16 bits, giving a value from 0 to 65535.
        return (int)((seed = (seed * 25214903917L + 11L) & 0xffffffffffffL) >>> 32);
    }

    /**
     * Public and shared. Equal seeds give equal sequences, and after the first step only the low
     * 48 bits matter.
     */
    public static long seed;
}
