/*
 * Shared 48-bit linear congruential generator; both methods advance the same seed and return its
 * top bits.
 */
package xlarge.dk.progressivemedia.util;

public final class LcgRandom
{
    public static long seed;
    
    public final static int nextByte() {
        // >>> 40 keeps the top 8 of the 48 state bits (0 to 255); nextShort's >>> 32 keeps 16 bits
        // (0 to 65535).
        return (int)((LcgRandom.seed = (LcgRandom.seed * 25214903917L + 11L & 0xFFFFFFFFFFFFL)) >>> 40);
    }

    public final static int nextShort() {
        return (int)((LcgRandom.seed = (LcgRandom.seed * 25214903917L + 11L & 0xFFFFFFFFFFFFL)) >>> 32);
    }
}
