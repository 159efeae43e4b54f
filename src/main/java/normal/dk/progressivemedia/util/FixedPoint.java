/*
 * Multiplies and divides 16.16 fixed-point ints through 64-bit intermediates and truncates the
 * result back to int.
 */
package normal.dk.progressivemedia.util;

public final class FixedPoint
{

    public FixedPoint()
    {
    }

    public static final int multiply(int a, int b)
    {
        // 0x18000 (1.5) times 0x20000 (2.0) is 0x300000000, which shifts down to 0x30000 (3.0).
        // Results outside the int range wrap.
        long l = (long)a * (long)b;
        return (int)(l >> 16);
    }

    public static final int divide(int a, int b)
    {
        // A zero divisor returns Integer.MAX_VALUE, whatever the sign of a.
        if(b == 0)
            return 0x7fffffff;
        // Shifting the dividend first keeps 16 fraction bits, so 0x30000 / 0x20000 gives 0x18000
        // (1.5).
        long l = (long)a << 16;
        return (int)(l / (long)b);
    }
}
