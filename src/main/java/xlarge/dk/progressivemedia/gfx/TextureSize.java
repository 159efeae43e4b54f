/*
 * Records a texture's texel count and its width and height, each rounded up to a power of two. It
 * also keeps a value derived from each rounded side through FixedMath.divide, plus a cursor and a
 * dirty flag as plain public state.
 */
package xlarge.dk.progressivemedia.gfx;

import xlarge.dk.progressivemedia.util.FixedMath;

public final class TextureSize {
  public int cursor;
  public boolean dirty = false;
  public int texels;
  public short width;
  public short height;
  public int widthPow;
  public int heightPow;

  public TextureSize(int texels, short width, short height) {
    this.texels = texels;
    this.width = roundUpPow2(width);
    this.height = roundUpPow2(height);
    this.widthPow = FixedMath.divide(65536, this.width << 16);
    this.heightPow = FixedMath.divide(65536, this.height << 16);
  }

  // Rounds up to the next power of two.
  public static short roundUpPow2(short v) {
    // Spreads the highest set bit of v - 1 into all lower bits, then adds one. For example 100
    // gives 99, then 127, then 128. An exact power such as 64 stays 64, and 0 gives -1, which
    // returns 0.
    short x = (short) (v - 1);
    short x2 = (short) (x | (x >> 1));
    short x3 = (short) (x2 | (x2 >> 2));
    short x4 = (short) (x3 | (x3 >> 4));
    short x5 = (short) (x4 | (x4 >> 8));
    return (short) ((short) (x5 | (x5 >> 16)) + 1);
  }
}
