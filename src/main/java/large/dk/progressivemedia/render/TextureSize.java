package large.dk.progressivemedia.render;

import large.dk.progressivemedia.util.FixedMath;

/**
 * Tracks a texture id and its power-of-two dimensions plus the fixed-point
 * reciprocals of those dimensions.
 */
public final class TextureSize {

    public boolean loaded = false;

    public int handle;

    public short widthPow2;

    public short heightPow2;

    public int scaleX;

    public int scaleY;

    public int mark;

    public TextureSize(int texId, short width, short height) {
        handle = texId;
        widthPow2 = nextPowerOfTwo(width);
        heightPow2 = nextPowerOfTwo(height);

        // Reciprocal of the rounded width in 16.16 fixed point, assuming FixedMath.divide is a
        // 16.16 divide; a width of 100 rounds to 128, giving 65536/128 = 512.
        scaleX = FixedMath.divide(65536, (widthPow2 << 16));
        scaleY = FixedMath.divide(65536, (heightPow2 << 16));
    }

    /** Smallest power of two not below v. */
    public static short nextPowerOfTwo(short v) {
        // Bit-smearing trick: after subtracting one, every bit below the highest set bit is
        // filled, so adding one lands on the next power of two; 100 becomes 99, fills to 127, and
        // returns 128. Exact powers of two are returned unchanged.
        v = (short)(v - 1);
        v = (short)(v | (v >> 1));
        v = (short)(v | (v >> 2));
        v = (short)(v | (v >> 4));
        v = (short)(v | (v >> 8));
        // With a 16-bit value this shift only spreads the sign bit, so inputs above 16384 overflow
        // the short.
        v = (short)(v | (v >> 16));
        return (short)(v + 1);
    }
}
