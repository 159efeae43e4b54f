/*
 * Holds a texture size with its width and height padded to powers of two, and per-axis fixed-point
 * scale factors derived from the padded values.
 */
package normal.dk.progressivemedia.font;

import normal.dk.progressivemedia.util.FixedPoint;

public final class TextureSize
{
    public int size;
    public int scaleX;
    public int scaleY;
    public short widthPow2;
    public short heightPow2;
    public int flags;
    public boolean dirty;

    public TextureSize(int size, short width, short height)
    {
        this.dirty = false;
        this.size = size;
        widthPow2 = roundUpPow2(width);
        heightPow2 = roundUpPow2(height);
        // 65536 is 1.0 in 16.16 form, so each scale is FixedPoint.divide of one by the padded
        // edge.
        scaleX = FixedPoint.divide(65536, widthPow2 << 16);
        scaleY = FixedPoint.divide(65536, heightPow2 << 16);
    }

    // Rounds up to the next power of two.
    public static short roundUpPow2(short value)
    {
        // Example: 100 becomes 99, the shifts spread its top bit down to give 127, and adding one
        // gives 128; a power of two such as 64 stays 64, and 0 stays 0.
        value--;
        value = (short)(value | value >> 1);
        value = (short)(value | value >> 2);
        value = (short)(value | value >> 4);
        value = (short)(value | value >> 8);
        value = (short)(value | value >> 16);
        return (short)(value + 1);
    }
}
