/*
 * A plain record with public fields: the shorts hold the table values and the ints hold texture
 * coordinates in 16.16 fixed point, so 1.0 is stored as 65536 and 0.5 as 32768.
 */
package large.dk.progressivemedia.render;

/**
 * One entry of TextureManager's image table: the texture it lies on, its size, flags, source
 * position and draw offset as read from the table, and its texture coordinates in 16.16 fixed
 * point, which u0 of -1 marks as not yet computed.
 */
public final class TextureSlot {
	public short textureIndex;
	public short width;
	public short height;
	public short flags;
	public short srcX;
	public short srcY;
	public short offsetX;
	public short offsetY;
	/**
	 * v0, u1 and v1 start at 0; only u0 tells whether the coordinates have been computed.
	 */
	public int u0 = -1;
	public int v0;
	public int u1;
	public int v1;
}
